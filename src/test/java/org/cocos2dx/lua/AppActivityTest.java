package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import java.net.InetAddress;
import java.security.Permission;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	/** Umeng keeps the first application that it is given for the whole run. */
	static Context umengApp;

	/**
	 * setup() takes the activity through create, start and resume, so each test begins with the
	 * activity fully running.
	 */
	static AppActivity launch() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Only the first launch sets this, so every later read of Umeng's files goes through the
		// context that Umeng kept.
		if (umengApp == null) {
			umengApp = activity.getApplicationContext();
		}
		return activity;
	}

	static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Throws if the tag has never logged, because an empty list makes the index -1.
		return logs.get(logs.size() - 1).msg;
	}

	static SharedPreferences umeng(String name) {
		return umengApp.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Umeng records on its own thread: waits until it has. */
	static void await(BooleanSupplier recorded) throws InterruptedException {
		// Up to 100 polls 100 ms apart, about 10 seconds; if the condition is still false after
		// that, the final assert fails the test.
		for (int i = 0; i < 100 && !recorded.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(recorded.getAsBoolean());
	}

	static void recordsGameEvent(Runnable call) throws InterruptedException {
		// The baseline is read before the call, and the wait needs a strictly larger count, so any
		// single new event passes.
		int events = umeng("umeng_general_config").getInt("gkvc", 0);
		call.run();
		await(() -> umeng("umeng_general_config").getInt("gkvc", 0) > events);
	}

	@Test
	public void launchOffWifiWarnsAndOkOpensWifiSettingsAndExits() {
		AppActivity activity = launch();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals("started", lastLog("JoloPayAgent"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning", shadowOf(dialog).getTitle().toString());
		assertEquals("Open Wifi for debuging...", shadowOf(dialog).getMessage().toString());
		// The dialog cannot be cancelled, so the test has to leave it through the positive button.
		assertFalse(shadowOf(dialog).isCancelable());

		// A one-element array lets the anonymous manager store the exit status; it stays -1 if
		// exit is never called.
		int[] exit = { -1 };
		// Intercepts System.exit: checkExit stores the status and throws, so the test JVM keeps
		// running. The empty checkPermission allows everything else, including the reset to null
		// below.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException();
			}
		});
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs the work that the click queued on the main looper, so the exit and the settings
			// intent happen before the asserts.
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException expected) {
		} finally {
			// The manager is removed in finally, so a failed click cannot leave it in place for
			// later tests.
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0]);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void launchOnWifiRecordsItsAddressWithoutWarning() throws Exception {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.0.1"));
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("192.168.0.1", AppActivity.getLocalIpAddress());
	}

	@Test
	public void lifecycleReportsSessionsAndEndsJoloPay() throws Exception {
		AppActivity activity = launch();
		SharedPreferences session = umeng("umeng_general_config");
		await(() -> session.getLong("session_start_time", 0) > 0);
		// The first session id is kept, to prove that resuming starts a new session.
		String started = session.getString("session_id", null);
		activity.onPause();
		await(() -> session.getLong("session_end_time", 0) > 0);
		activity.onResume();
		// After resume, the end time is cleared to 0 and a different session id is stored.
		await(() -> session.getLong("session_end_time", 0) == 0 && !started.equals(session.getString("session_id", null)));
		activity.onDestroy();
		assertEquals("ended", lastLog("JoloPayAgent"));
	}

	@Test
	public void levelsAreRecorded() throws Exception {
		launch();
		recordsGameEvent(() -> AppActivity.umengStartLevel("level-3"));
		// Starting a level also caches its name in "um_g_cache".
		assertEquals("level-3", umeng("um_g_cache").getString("stat_game_level", null));
		recordsGameEvent(() -> AppActivity.umengFailLevel("level-3"));
		recordsGameEvent(() -> AppActivity.umengFinishLevel("level-3"));
	}

	@Test
	public void economyIsRecorded() throws Exception {
		launch();
		// Each pay, buy, use and bonus overload must raise the event counter once.
		recordsGameEvent(() -> AppActivity.umengPay(6f, 60f, 1));
		recordsGameEvent(() -> AppActivity.umengPay(6f, "shield", 2, 3f, 1));
		recordsGameEvent(() -> AppActivity.umengBuy("bomb", 3, 10f));
		recordsGameEvent(() -> AppActivity.umengUse("bomb", 1, 10f));
		recordsGameEvent(() -> AppActivity.umengBonus(20f, 2));
		recordsGameEvent(() -> AppActivity.umengBonus("bomb", 1, 10f, 2));
	}

	@Test
	public void unpaidPurchaseAnswersLuaFalse() {
		launch();
		AppActivity.joloPay("order-1", "code", "name", 100, "", "", "", 7);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("lua function 7 <- false", lastLog("Cocos2dxLuaJavaBridge"));
	}

	@Test
	public void sdCardPathOnlyWhenMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().getPath(), AppActivity.getSDCardPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// When storage is removed, the path is null.
		assertNull(AppActivity.getSDCardPath());
	}
}
