package org.cocos2dx.AerialCombat;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
