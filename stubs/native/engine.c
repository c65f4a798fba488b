/*
 * Stand-in for the native SIP/media engine's shared libraries (libstlport_shared, libjni_helpers,
 * libwebrtc_shared), which com.jalvatra.jni.NativeLibrariesLoader loads with System.loadLibrary.
 * The engine itself is replaced by the Java stand-ins in stubs/com/jalvatra and stubs/org/webrtc,
 * so these libraries hold little: they let the loader's calls succeed on this host, and answer
 * the engine's native calls of com.jalvatra.calling.SipRTCClient (declared here without jni.h:
 * jboolean is an unsigned char, an object reference a pointer), handing the session description
 * exchange on to the Java stand-in PjsipStack.
 * scripts/android-resources.sh builds one copy under each name with the machine's C compiler.
 */
void yungo_engine_stand_in(void) {
}

/* SipRTCClient.isCallAllowed(int): the engine holds the incoming call it reported, so it is allowed. */
unsigned char Java_com_jalvatra_calling_SipRTCClient_isCallAllowed(void *env, void *cls, int callId) {
    return 1;
}

/*
 * The engine's part of the call's session descriptions is kept by the Java stand-in
 * com.jalvatra.pjsipwrapper.PjsipStack; these calls hand on to it through the JNI function table
 * (its fixed slots: FindClass 6, GetStaticMethodID 113, CallStaticObjectMethodA 116,
 * CallStaticVoidMethodA 143, ExceptionClear 17).
 */
typedef union { int i; long long j; void *l; } jvalue_t;
typedef void *(*find_class_t)(void *env, const char *name);
typedef void *(*get_static_method_t)(void *env, void *cls, const char *name, const char *sig);
typedef void *(*call_static_object_t)(void *env, void *cls, void *method, const jvalue_t *args);
typedef void (*call_static_void_t)(void *env, void *cls, void *method, const jvalue_t *args);
typedef void (*exception_clear_t)(void *env);

static void **jni(void *env) {
    return *(void ***) env;
}

static void *stack_method(void *env, void **cls, const char *name, const char *sig) {
    *cls = ((find_class_t) jni(env)[6])(env, "com/jalvatra/pjsipwrapper/PjsipStack");
    if (*cls == 0) {
        ((exception_clear_t) jni(env)[17])(env);
        return 0;
    }
    return ((get_static_method_t) jni(env)[113])(env, *cls, name, sig);
}

/* SipRTCClient.onIncomingUiConnected(int): the far end's offer of the incoming call, or null. */
void *Java_com_jalvatra_calling_SipRTCClient_onIncomingUiConnected(void *env, void *cls, int callId) {
    void *stack;
    void *method = stack_method(env, &stack, "remoteOffer", "(I)Ljava/lang/String;");
    jvalue_t args[1];
    if (method == 0) {
        return 0;
    }
    args[0].j = 0;
    args[0].i = callId;
    return ((call_static_object_t) jni(env)[116])(env, stack, method, args);
}

/* SipRTCClient.onLocalAnswerReady(int): the engine takes the app's answer for its 200 OK. */
void Java_com_jalvatra_calling_SipRTCClient_onLocalAnswerReady(void *env, void *cls, int callId) {
    void *stack;
    void *method = stack_method(env, &stack, "localAnswerReady", "(I)V");
    jvalue_t args[1];
    if (method == 0) {
        return;
    }
    args[0].j = 0;
    args[0].i = callId;
    ((call_static_void_t) jni(env)[143])(env, stack, method, args);
}
