/*
 * Stand-in for the native SIP/media engine's shared libraries (libstlport_shared, libjni_helpers,
 * libwebrtc_shared), which com.jalvatra.jni.NativeLibrariesLoader loads with System.loadLibrary.
 * The engine itself is replaced by the Java stand-ins in stubs/com/jalvatra and stubs/org/webrtc,
 * so these libraries hold nothing: they only let the loader's calls succeed on this host.
 * scripts/android-resources.sh builds one copy under each name with the machine's C compiler.
 */
void yungo_engine_stand_in(void) {
}
