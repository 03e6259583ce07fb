/*
 * getInstance ignores its context and returns one lazily created shared instance.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's push SDK: each call is logged, no push service is reached.
 */
public class PushAgent {
	private static final String TAG = "PushAgent";
	private static PushAgent instance;

	public static PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		Log.d(TAG, "enable");
	}

	public void onAppStart() {
		Log.d(TAG, "onAppStart");
	}
}
