/* Stand-in for the native face library libFaceDynamic.so (loaded by app/QupaiApplication).
 * Loads and exports nothing yet; face-detection natives are added here as jobs call them. */
#include <jni.h>
