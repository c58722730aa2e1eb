/* Stand-in for libmsaoaidsec, the device-id SDK's native library that MainApplication loads:
 * an empty shared library, so System.loadLibrary("msaoaidsec") succeeds. The SDK is not rebuilt. */
