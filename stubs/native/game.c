/*
 * Stand-in for the game's C++ side (cocos2d-x): the native methods that TRGame calls. Each one writes what the
 * game receives to the Android log (tag "game") through android.util.Log, so that runs and tests see it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void logToGame(JNIEnv *env, const char *what, jstring text) {
	const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : "";
	size_t size = strlen(what) + strlen(chars) + 3;
	char *line = malloc(size);
	snprintf(line, size, "%s: %s", what, chars);
	if (text) {
		(*env)->ReleaseStringUTFChars(env, text, chars);
	}
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, line));
	free(line);
}

JNIEXPORT void JNICALL Java_com_torvovo_trgame_TRGame_nativeInit(JNIEnv *env, jclass cls, jobject ref) {
	logToGame(env, "nativeInit", NULL);
}

JNIEXPORT void JNICALL Java_com_torvovo_trgame_TRGame_nativeJavaCallCppBridge(JNIEnv *env, jclass cls, jstring args) {
	logToGame(env, "received", args);
}
