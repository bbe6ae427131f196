// Stand-in for the JoloPay billing SDK, which is not rebuilt here:
// it pays nothing and answers every payment unpaid.
package com.jolopay.agent;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class JoloPayAgent {

	public static void onCreate(Activity activity) {
		Log.i("JoloPayAgent", "started");
	}

	public static void onDestroy() {
		Log.i("JoloPayAgent", "ended");
	}

	public static void operatorPay(Activity activity, String appOrderid, String payCode,
			String payName, int payAmount, String ext1, String ext2, String ext3, Handler handler) {
		Bundle answer = new Bundle();
		answer.putString("result_code", "1");
		answer.putString("result_msg", "unpaid: no billing here for order " + appOrderid);
		handler.sendMessage(handler.obtainMessage(0, answer));
	}
}
