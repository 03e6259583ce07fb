/*
 * The newest view built becomes the shared instance that getInstance returns, and each queued
 * event is logged by class name before it is posted.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

/**
 * Stand-in for the Cocos2d-x engine's GL view: the main looper stands in for the GL thread, so
 * queued events run there. No renderer.
 */
public class Cocos2dxGLSurfaceView extends SurfaceView {
	private static final String TAG = "Cocos2dxGLSurfaceView";
	private static Cocos2dxGLSurfaceView instance;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		instance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return instance;
	}

	public void queueEvent(Runnable event) {
		Log.d(TAG, "queueEvent " + event.getClass().getName());
		new Handler(Looper.getMainLooper()).post(event);
	}
}
