package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import com.jolopay.agent.JoloPayAgent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Other answers than the stand-ins', from test-only shadows. Runs in its own JVM: the native library loads into one sandbox only. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.jolopay", "org.cocos2dx.lua" }, shadows = { ShadowedAnswersTest.Paid.class,
		ShadowedAnswersTest.LandscapeRelease.class })
public class ShadowedAnswersTest {

	@Implements(JoloPayAgent.class)
	public static class Paid {
		@Implementation
		public static void operatorPay(Activity activity, String appOrderid, String payCode, String payName,
				int payAmount, String ext1, String ext2, String ext3, Handler handler) {
			Bundle answer = new Bundle();
			answer.putString("result_code", "0");
			// The answer is only queued, so the test idles the main looper before it reads the
			// bridge log.
			handler.sendMessage(handler.obtainMessage(0, answer));
		}
	}

	// It extends ShadowActivity, so the normal activity shadowing still applies to AppActivity.
	@Implements(AppActivity.class)
	public static class LandscapeRelease extends ShadowActivity {
		@Implementation
		protected static boolean nativeIsLandScape() {
			return true;
		}

		@Implementation
		protected static boolean nativeIsDebug() {
			return false;
		}
	}

	@Test
	public void landscapeReleaseBuildNeitherKeepsScreenOnNorWarns() {
		AppActivity activity = AppActivityTest.launch();
		// With the landscape flag, the requested orientation is sensor landscape; with a release
		// build, there is no keep-screen-on flag and no warning dialog.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void paidPurchaseAnswersLuaTrue() {
		AppActivityTest.launch();
		AppActivity.joloPay("order-2", "code", "name", 100, "", "", "", 9);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("lua function 9 <- true", AppActivityTest.lastLog("Cocos2dxLuaJavaBridge"));
	}
}
