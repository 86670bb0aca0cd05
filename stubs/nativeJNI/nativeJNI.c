/*
 * Stand-in for libnativeJNI, the native game core (rules, renderer, online play), which is not part
 * of this project. Each of GLView's native methods writes one line naming the call and its
 * arguments (strings as text, byte arrays as their length) to standard output, or appends it to
 * the file named by the environment variable NATIVEJNI_LOG. It calls nothing back and draws nothing.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define FN(name) Java_kr_co_torlenia_util_GLView_##name

static void log_line(const char *fmt, ...) {
    const char *path = getenv("NATIVEJNI_LOG");
    FILE *out = (path && *path) ? fopen(path, "a") : stdout;
    va_list args;
    if (!out) return;
    va_start(args, fmt);
    vfprintf(out, fmt, args);
    va_end(args);
    fputc('\n', out);
    if (out == stdout) fflush(out);
    else fclose(out);
}

static jsize length_of(JNIEnv *env, jarray array) {
    return array ? (*env)->GetArrayLength(env, array) : 0;
}

/* Logs an int array's values, separated by commas. */
static void log_ints(JNIEnv *env, const char *name, jintArray array) {
    char text[256] = "";
    int used = 0;
    jsize n = length_of(env, array);
    jint *values = n ? (*env)->GetIntArrayElements(env, array, NULL) : NULL;
    for (jsize i = 0; values && i < n && used < (int) sizeof(text) - 16; i++)
        used += snprintf(text + used, sizeof(text) - used, i ? ",%d" : "%d", (int) values[i]);
    if (values) (*env)->ReleaseIntArrayElements(env, array, values, JNI_ABORT);
    log_line("%s([%s])", name, text);
}

static void log_string(JNIEnv *env, jstring s, char *buf, size_t size) {
    const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(buf, size, "%s", chars ? chars : "null");
    if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT void JNICALL FN(nativegetEditText)(JNIEnv *env, jclass c, jbyteArray text) {
    log_line("nativegetEditText(%d bytes)", (int) length_of(env, text));
}

JNIEXPORT void JNICALL FN(nativegetEditDate)(JNIEnv *env, jclass c, jintArray date) {
    log_ints(env, "nativegetEditDate", date);
}

JNIEXPORT void JNICALL FN(nativegetLuckHeight)(JNIEnv *env, jclass c, jintArray height) {
    log_ints(env, "nativegetLuckHeight", height);
}

JNIEXPORT void JNICALL FN(nativeResLoad)(JNIEnv *env, jclass c, jbyteArray data) {
    log_line("nativeResLoad(%d bytes)", (int) length_of(env, data));
}

JNIEXPORT void JNICALL FN(nativeNetRecieve)(JNIEnv *env, jclass c, jint index, jint success, jbyteArray data) {
    log_line("nativeNetRecieve(%d, %d, %d bytes)", (int) index, (int) success, (int) length_of(env, data));
}

JNIEXPORT void JNICALL FN(nativeCreated)(JNIEnv *env, jclass c, jstring path, jstring phone, jstring encoded,
                                         jint telId, jint appVersion, jstring model) {
    char p[512], n[128], e[128], m[128];
    log_string(env, path, p, sizeof p);
    log_string(env, phone, n, sizeof n);
    log_string(env, encoded, e, sizeof e);
    log_string(env, model, m, sizeof m);
    log_line("nativeCreated(%s, %s, %s, %d, %d, %s)", p, n, e, (int) telId, (int) appVersion, m);
}

JNIEXPORT void JNICALL FN(nativeSurCreated)(JNIEnv *env, jclass c) {
    log_line("nativeSurCreated()");
}

JNIEXPORT void JNICALL FN(nativeChanged)(JNIEnv *env, jclass c, jint w, jint h, jint banner) {
    log_line("nativeChanged(%d, %d, %d)", (int) w, (int) h, (int) banner);
}

JNIEXPORT void JNICALL FN(nativeUpdateGame)(JNIEnv *env, jclass c) {
    log_line("nativeUpdateGame()");
}

JNIEXPORT void JNICALL FN(nativeGooglePurchaseComplete)(JNIEnv *env, jclass c, jint flag, jint item) {
    log_line("nativeGooglePurchaseComplete(%d, %d)", (int) flag, (int) item);
}

JNIEXPORT void JNICALL FN(nativeMessage)(JNIEnv *env, jclass c, jint message, jint data) {
    log_line("nativeMessage(%d, %d)", (int) message, (int) data);
}

JNIEXPORT jint JNICALL FN(nativeByteMessage)(JNIEnv *env, jclass c, jint message, jbyteArray data) {
    jsize n = length_of(env, data);
    log_line("nativeByteMessage(%d, %d bytes)", (int) message, (int) n);
    return n;
}

JNIEXPORT void JNICALL FN(nativePaused)(JNIEnv *env, jclass c) {
    log_line("nativePaused()");
}

JNIEXPORT void JNICALL FN(nativeResumed)(JNIEnv *env, jclass c) {
    log_line("nativeResumed()");
}

JNIEXPORT void JNICALL FN(nativeOnTouchEvent)(JNIEnv *env, jclass c, jint x, jint y, jint type) {
    log_line("nativeOnTouchEvent(%d, %d, %d)", (int) x, (int) y, (int) type);
}
