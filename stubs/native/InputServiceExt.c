/* Stand-in for the native stroke-recognition library "InputServiceExt" that com.elvator.phoneapp.InputService loads.
 * It has no recognition data: initialisation reports success and every stroke is recognised as no character. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_elvator_phoneapp_InputService_JniStokeInit(JNIEnv *env, jclass cls,
        jint method, jint flags, jstring path, jstring language) {
    return 0;
}

JNIEXPORT jchar JNICALL Java_com_elvator_phoneapp_InputService_JniStokeProcess(JNIEnv *env, jclass cls,
        jintArray arrX, jintArray arrY, jint size, jint enghint) {
    return 0;
}
