/* Stand-in for the game's native (cocos2d-x) library, which is not here:
   it answers the two questions AppActivity asks: portrait, and a debug build. */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_org_cocos2dx_lua_AppActivity_nativeIsLandScape(JNIEnv *env, jclass cls) {
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_org_cocos2dx_lua_AppActivity_nativeIsDebug(JNIEnv *env, jclass cls) {
	return JNI_TRUE;
}
