package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.jolopay.agent.JoloPayAgent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Runs in its own JVM (the build forks one a class): the native library loads into one sandbox only. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jolopay", shadows = PaidPurchaseTest.PaidJoloPay.class)
public class PaidPurchaseTest {

	/** Test-only: answers every payment paid. */
	@Implements(JoloPayAgent.class)
	public static class PaidJoloPay {
		@Implementation
		public static void operatorPay(Activity activity, String appOrderid, String payCode, String payName,
				int payAmount, String ext1, String ext2, String ext3, Handler handler) {
			Bundle answer = new Bundle();
			answer.putString("result_code", "0");
			handler.sendMessage(handler.obtainMessage(0, answer));
		}
	}

	@Test
	public void paidPurchaseAnswersLuaTrue() {
		AppActivityTest.launch();
		AppActivity.joloPay("order-2", "code", "name", 100, "", "", "", 9);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("lua function 9 <- true", AppActivityTest.lastLog("Cocos2dxLuaJavaBridge"));
	}
}
