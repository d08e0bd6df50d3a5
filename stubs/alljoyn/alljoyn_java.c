/*
 * Stand-in for the AllJoyn native library (liballjoyn_java.so). The bus itself is the in-process
 * Java stand-in under stubs/alljoyn/java; this library only lets System.loadLibrary succeed.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
