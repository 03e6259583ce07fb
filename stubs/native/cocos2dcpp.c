/*
 * Stand-in for the native game library libcocos2dcpp (the C++ game on Cocos2d-x), which is not
 * rebuilt: it implements only the natives of AndroidToolsForNative, and each prints one line
 * naming itself and its argument.
 */
#include <jni.h>
#include <stdio.h>

static void say(const char *line)
{
	printf("%s\n", line);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_ixleria_nativetools_AndroidToolsForNative_nativeCloseApp(JNIEnv *env, jclass clazz)
{
	say("native: nativeCloseApp()");
}

JNIEXPORT void JNICALL Java_com_ixleria_nativetools_AndroidToolsForNative_nativePlayMovieEnd(JNIEnv *env, jclass clazz)
{
	say("native: nativePlayMovieEnd()");
}

JNIEXPORT void JNICALL Java_com_ixleria_nativetools_AndroidToolsForNative_nativePlaySoundFinished(JNIEnv *env, jclass clazz)
{
	say("native: nativePlaySoundFinished()");
}

JNIEXPORT void JNICALL Java_com_ixleria_nativetools_AndroidToolsForNative_exchangeTheCDKey(JNIEnv *env, jclass clazz, jint tag)
{
	printf("native: exchangeTheCDKey(%d)\n", (int) tag);
	fflush(stdout);
}
