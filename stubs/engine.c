/* Stand-in for the emulator core (a native engine that is not part of this repository). */
#include <jni.h>
