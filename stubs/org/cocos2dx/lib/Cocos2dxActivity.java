// Stand-in for the cocos2d-x engine's activity, which is not rebuilt here:
// it loads the game's native library and runs GL work at once (there is no GL thread).
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the engine's activity, it builds no GL view.
		System.loadLibrary("cocos2dlua");
	}

	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
