// Stand-in for the cocos2d-x Lua bridge, which is not rebuilt here:
// it logs the Lua function id and the value that the game's script would get.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	/**
	 * It returns void here; the engine's bridge returns an int.
	 */
	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i("Cocos2dxLuaJavaBridge", "lua function " + luaFunctionId + " <- " + value);
	}
}
