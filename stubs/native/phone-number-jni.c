/* Stand-in for the native library "phone-number-jni" that com.elvator.phonearea.GetLocationByNumber loads;
 * the class declares no native methods, so the library only has to load. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
