/* Stand-in for the native media engine libqupai-media-jni.so (loaded by app/QupaiApplication).
 * Each exported function does the plainest thing that lets the Java side go on; grouped by class. */
#include <jni.h>

/* com.duanqu.qupai.jni.ApplicationGlue: called at application start (app/VideoSessionClientImpl).
 * The shader assets are read by the real engine only; nothing to keep here. */
JNIEXPORT void JNICALL
Java_com_duanqu_qupai_jni_ApplicationGlue_nativeInitialize(JNIEnv *env, jclass clazz, jobject assets, jstring vs_path)
{
}
