/*
 * Hosts the Cocos2d-x game activity and bridges static calls from the game to the UMGameAgent
 * analytics and JoloPayAgent payment SDKs. onCreate stores the instance in a static field that
 * every static helper relies on, starts both SDKs, picks the orientation from native flags and
 * caches the WiFi IP. The static analytics helpers move each call onto the UI thread. joloPay
 * starts a payment there and hands its outcome to a Lua callback on the GL thread. The lifecycle
 * overrides forward resume and pause to UMGameAgent, and destroy to JoloPayAgent.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.jolopay.agent.JoloPayAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppActivity extends Cocos2dxActivity {

	/**
	 * Set in onCreate and dereferenced by every static helper, so those helpers must only be
	 * called after onCreate has run.
	 */
	public static AppActivity appActivity = null;

	static String hostIPAdress = "0.0.0.0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appActivity = this;

		// 友盟debug
		UMGameAgent.setDebugMode(true);
		UMGameAgent.init(this);
		UMGameAgent.setSessionContinueMillis(1L);

		// 初始化JOLOPAY的SDK
		JoloPayAgent.onCreate(this);

		// screen rotation mode
		if (nativeIsLandScape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		// debug
		if (nativeIsDebug()) {
			// In debug builds the screen is kept on, and if there is no WiFi or ethernet
			// connection a dialog blocks further use.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (!isNetworkConnected()) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("Warning");
				dialog.setMessage("Open Wifi for debuging...");
				dialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The dialog cannot be cancelled, so OK is the only way out: it
								// opens the WiFi settings, then finishes the activity and ends the
								// process.
								startActivity(new Intent(
										Settings.ACTION_WIFI_SETTINGS));
								AppActivity.this.finish();
								System.exit(0);
							}
						});
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		// Runs right after the dialog is shown, not after it is answered, because show() does not
		// block.
		hostIPAdress = getHostIpAddress();
	}

	@Override
	protected void onDestroy() {

		// JoloPayAgent is torn down before the superclass, the reverse of onCreate, where it
		// starts after super.onCreate.
		JoloPayAgent.onDestroy();

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMGameAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMGameAgent.onPause(this);
	}

	/**
	 * Posts the event to the UI thread. Every umeng helper below follows the same pattern: record
	 * the event, then report onPause and onResume for the activity at once.
	 */
	public static void umengStartLevel(final String level) {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UMGameAgent.startLevel(level);

				UMGameAgent.onPause(appActivity);
				UMGameAgent.onResume(appActivity);
			}
		});
	}

	public static void umengFailLevel(final String level) {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UMGameAgent.failLevel(level);

				UMGameAgent.onPause(appActivity);
				UMGameAgent.onResume(appActivity);
			}
		});
	}

	public static void umengFinishLevel(final String level) {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UMGameAgent.finishLevel(level);
				UMGameAgent.onPause(appActivity);
				UMGameAgent.onResume(appActivity);
			}
		});
	}

	/**
	 * Records a money and coin amount; the overload below adds the item, the count and the unit
	 * price.
	 */
	public static void umengPay(final float money, final float coin,
			final int source) {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UMGameAgent.pay(money, coin, source);
				UMGameAgent.onPause(appActivity);
				UMGameAgent.onResume(appActivity);
			}
		});
	}

	public static void umengPay(final float money, final String item,
			final int number, final float price, final int source) {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UMGameAgent.pay(money, item, number, price, source);
				UMGameAgent.onPause(appActivity);
				UMGameAgent.onResume(appActivity);
			}
		});
	}

	public static void umengBuy(final String item, final int number,
			final float price) {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UMGameAgent.buy(item, number, price);
				UMGameAgent.onPause(appActivity);
				UMGameAgent.onResume(appActivity);
			}
		});
	}

	public static void umengUse(final String item, final int number,
			final float price) {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UMGameAgent.use(item, number, price);
				UMGameAgent.onPause(appActivity);
				UMGameAgent.onResume(appActivity);
			}
		});
	}

	public static void umengBonus(final float coin, final int trigger) {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UMGameAgent.bonus(coin, trigger);
				UMGameAgent.onPause(appActivity);
				UMGameAgent.onResume(appActivity);
			}
		});
	}

	public static void umengBonus(final String item, final int num,
			final float price, final int trigger) {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UMGameAgent.bonus(item, num, price, trigger);
				UMGameAgent.onPause(appActivity);
				UMGameAgent.onResume(appActivity);
			}
		});
	}

	/**
	 * Starts a JOLOPAY payment on the UI thread. The Handler receives the result Bundle, and
	 * luaFunctionId names the Lua callback that gets "true" or "false".
	 */
	public static void joloPay(final String appOrderid, final String payCode,
			final String payName, final int payAmount, final String ext1,
			final String ext2, final String ext3, final int luaFunctionId) {
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("AerialCombat", "joloPay");
				JoloPayAgent.operatorPay(appActivity, appOrderid, payCode,
						payName, payAmount, ext1, ext2, ext3, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								Bundle result = (Bundle) msg.obj;
								String result_code = result
										.getString("result_code");

								Log.i("AerialCombat", "result_code = "
										+ result_code);
								// A result_code of "0" is reported to Lua as "true"; any other
								// code, for example "1", is reported as "false".
								if (result_code.equals("0")) {
									// The Lua callback is posted to the GL thread rather than run
									// on the Handler's thread.
									appActivity.runOnGLThread(new Runnable() {
										@Override
										public void run() {
											Cocos2dxLuaJavaBridge
													.callLuaFunctionWithString(
															luaFunctionId,
															"true");
										}
									});
								} else {
									appActivity.runOnGLThread(new Runnable() {
										@Override
										public void run() {
											Cocos2dxLuaJavaBridge
													.callLuaFunctionWithString(
															luaFunctionId,
															"false");
										}
									});
								}
								// Logged after the Lua callback is posted, so it has no effect on
								// the reported result.
								String result_msg = result
										.getString("result_msg");

								Log.i("AerialCombat", "result_msg = "
										+ result_msg);
							}
						});

			}
		});
	}

	/**
	 * Returns true only when the active network is WiFi, or ethernet where the platform defines
	 * TYPE_ETHERNET. Returns false when there is no ConnectivityManager or no active network.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();

			List<Integer> networkTypes = new ArrayList<Integer>();
			networkTypes.add(ConnectivityManager.TYPE_WIFI);
			try {
				// Looked up by reflection so the check still runs where the constant is absent; in
				// that case only WiFi counts.
				final Field TYPE_ETHERNET = ConnectivityManager.class
						.getDeclaredField("TYPE_ETHERNET");
				networkTypes.add(TYPE_ETHERNET.getInt(null));
			} catch (NoSuchFieldException nsfe) {
				/* optional ethernet configuration not present */
			} catch (IllegalAccessException iae) {
				// An access failure is rethrown unchecked, which aborts the check instead of
				// returning false.
				throw new RuntimeException(iae);
			}

			if (networkInfo != null && networkTypes.contains(networkInfo.getType())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Implemented in native code; true selects sensor landscape in onCreate, and false selects
	 * sensor portrait.
	 */
	private static native boolean nativeIsLandScape();

	private static native boolean nativeIsDebug();

	public String getHostIpAddress() {
		WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		String ipString = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
				+ ((ip >> 16) & 0xFF) + "." + (ip >>> 24);
		return ipString;
	}

	/**
	 * Returns the address cached in onCreate rather than looking it up again.
	 */
	public static String getLocalIpAddress() {
		return hostIPAdress;
	}

	/**
	 * Returns the external storage root path, or null when storage is not mounted, including when
	 * it is mounted read-only.
	 */
	public static String getSDCardPath() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File file = Environment.getExternalStorageDirectory();
			return file.getPath();
		} else {
			return null;
		}
	}

}
