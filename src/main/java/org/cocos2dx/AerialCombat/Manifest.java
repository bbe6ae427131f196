/*
 * Holds the app's custom permission name as a string constant.
 */
package org.cocos2dx.AerialCombat;

public final class Manifest {
	public static final class permission {
		public static final String JOLOPAY = "com.jolopay.permission.JOLOPAY";
	}
}
