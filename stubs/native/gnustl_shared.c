/* Stand-in for the C++ runtime libgnustl_shared.so (loaded by app/QupaiApplication).
 * The real one only serves the other native libraries; this one just loads. */
#include <jni.h>
