/*
 * Keeps one shared map from launch ids to on/off overrides, which the three setters fill and
 * isWeblabEnabled reads; an id that was never set reads as disabled.
 */
package com.lanronex.amazonfresh.util;

import java.util.HashMap;
import java.util.Map;

public class UserLaunchFlag {

	private static Map<MobilelabLaunchId, Boolean> WEBLAB_TESTING_OVERRIDES = new HashMap<MobilelabLaunchId, Boolean>();

	public static void enableWeblabForTest(MobilelabLaunchId launchId) {
		WEBLAB_TESTING_OVERRIDES.put(launchId, Boolean.TRUE);
	}

	public static void disableWeblabForTest(MobilelabLaunchId launchId) {
		WEBLAB_TESTING_OVERRIDES.put(launchId, Boolean.FALSE);
	}

	public static void setWeblabForTest(MobilelabLaunchId launchId, boolean value) {
		WEBLAB_TESTING_OVERRIDES.put(launchId, value);
	}

	public static boolean isWeblabEnabled(MobilelabLaunchId launchId) {
		// containsKey is checked first, so a missing id returns false instead of unboxing a null
		// from get.
		return WEBLAB_TESTING_OVERRIDES != null && WEBLAB_TESTING_OVERRIDES.containsKey(launchId) ? WEBLAB_TESTING_OVERRIDES.get(launchId) : false;
	}

}
