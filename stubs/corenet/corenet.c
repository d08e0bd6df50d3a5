/*
 * Stand-in for the corenet native library (libcorenet.so) behind com.example.libevent2.importjni.
 * Each native forwards to the Java stand-in corenet.CoreNet, which runs the HTTP file server and
 * the downloader and reports through com.example.libevent2.CallbackFunction.
 */
#include <jni.h>

static void forward(JNIEnv *env, const char *name, const char *sig, jvalue *args) {
    jclass cls = (*env)->FindClass(env, "corenet/CoreNet");
    if (cls == NULL) return;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (m == NULL) return;
    (*env)->CallStaticVoidMethodA(env, cls, m, args);
}

JNIEXPORT void JNICALL Java_com_example_libevent2_importjni_runDownload(JNIEnv *env, jclass c,
        jstring name, jint blocknums, jstring from, jstring to) {
    jvalue a[4];
    a[0].l = name; a[1].i = blocknums; a[2].l = from; a[3].l = to;
    forward(env, "runDownload", "(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;)V", a);
}

JNIEXPORT void JNICALL Java_com_example_libevent2_importjni_runStartHttpServer(JNIEnv *env, jclass c,
        jstring sharepath) {
    jvalue a[1];
    a[0].l = sharepath;
    forward(env, "runStartHttpServer", "(Ljava/lang/String;)V", a);
}

JNIEXPORT void JNICALL Java_com_example_libevent2_importjni_runStopHttpServer(JNIEnv *env, jclass c) {
    forward(env, "runStopHttpServer", "()V", NULL);
}

JNIEXPORT void JNICALL Java_com_example_libevent2_importjni_runStopDownload(JNIEnv *env, jclass c,
        jstring httpuri) {
    jvalue a[1];
    a[0].l = httpuri;
    forward(env, "runStopDownload", "(Ljava/lang/String;)V", a);
}

JNIEXPORT void JNICALL Java_com_example_libevent2_importjni_runCancleDownload(JNIEnv *env, jclass c,
        jstring httpuri) {
    jvalue a[1];
    a[0].l = httpuri;
    forward(env, "runCancleDownload", "(Ljava/lang/String;)V", a);
}
