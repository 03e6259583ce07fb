/*
 * Every call logs its context and returns the same fixed value.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's push registrar: the device is never registered, so its id is "".
 */
public class UmengRegistrar {
	public static String getRegistrationId(Context context) {
		Log.d("UmengRegistrar", "getRegistrationId " + context);
		return "";
	}
}
