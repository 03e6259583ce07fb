/*
 * init only logs its context.
 */
package com.umeng.mobclickcpp;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's analytics helper for C++ games: the call is logged, nothing is sent.
 */
public class MobClickCppHelper {
	public static void init(Context context) {
		Log.d("MobClickCppHelper", "init " + context);
	}
}
