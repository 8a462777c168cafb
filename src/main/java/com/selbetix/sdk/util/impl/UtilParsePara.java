package com.selbetix.sdk.util.impl;

import android.os.Bundle;

import com.selbetix.sdk.util.Log;

/**
 * Reads back the string values that UtilParseFile puts into a Bundle. The default is returned
 * when the key is missing or its value can't be read as the type asked for.
 */
public class UtilParsePara {
	private static final String TAG = "UtilParsePara";

	public static String getString(Bundle config, String key, String defaultValue) {
		String value = config.getString(key);
		return (value != null) ? value : defaultValue;
	}

	/**
	 * @param defaultValue a number as text, e.g. "10"
	 */
	public static int getInt(Bundle config, String key, String defaultValue) {
		return getInt(config, key, Integer.parseInt(defaultValue.trim()));
	}

	public static int getInt(Bundle config, String key, int defaultValue) {
		String value = config.getString(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			Log.w(TAG, "getInt: " + key + "=" + value + " is not a number");
			return defaultValue;
		}
	}

	/**
	 * Only "true" and "false", in any case, are read.
	 */
	public static boolean getBoolean(Bundle config, String key, boolean defaultValue) {
		String value = config.getString(key);
		if (value == null) {
			return defaultValue;
		}
		value = value.trim();
		if (value.equalsIgnoreCase("true")) {
			return true;
		}
		if (value.equalsIgnoreCase("false")) {
			return false;
		}
		Log.w(TAG, "getBoolean: " + key + "=" + value + " is not a boolean");
		return defaultValue;
	}
}
