/*
 * Four static native methods with no Java body, so each call goes straight into the native library
 * and links only once that library is loaded.
 */
package com.ixleria.nativetools;

/**
 * The game's JNI bridge: calls into the native game (libcocos2dcpp), which DonutGameActivity
 * loads. Native code expects to be called on the GL thread.
 */
public class AndroidToolsForNative {
	public static native void nativeCloseApp();
	public static native void nativePlayMovieEnd();
	public static native void nativePlaySoundFinished();
	public static native void exchangeTheCDKey(int tag);
}
