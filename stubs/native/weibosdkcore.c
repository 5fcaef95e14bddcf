/* Stand-in for the Sina Weibo SDK's native core libweibosdkcore.so (loaded by app/QupaiApplication).
 * No Java class of the app calls into it; this one just loads. */
#include <jni.h>
