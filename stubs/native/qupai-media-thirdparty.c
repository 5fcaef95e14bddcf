/* Stand-in for the media engine's third-party codecs libqupai-media-thirdparty.so (loaded by
 * app/QupaiApplication). The real one only serves libqupai-media-jni; this one just loads. */
#include <jni.h>
