/*
 * Stand-in for the native game library (libgame.so), which this Java layer loads and calls but
 * which is not part of it. It holds one function for each `native` method that the project's Java
 * files declare. Each one writes its name and arguments to the Android log under the tag "game"
 * (an instance method's receiver first: "receiver.name(args)") and does nothing else.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { char *text; size_t length, capacity; } Buffer;

static void append(Buffer *b, const char *s)
{
    size_t n = strlen(s);
    if (b->length + n + 1 > b->capacity) {
        b->capacity = (b->length + n + 1) * 2;
        b->text = realloc(b->text, b->capacity);
    }
    memcpy(b->text + b->length, s, n + 1);
    b->length += n;
}

/* Appends String.valueOf(o), or java.util.Arrays.toString(o) for an Object[]. */
static void append_object(JNIEnv *env, Buffer *b, jobject o, int isArray)
{
    jclass c = (*env)->FindClass(env, isArray ? "java/util/Arrays" : "java/lang/String");
    jmethodID m = isArray
        ? (*env)->GetStaticMethodID(env, c, "toString", "([Ljava/lang/Object;)Ljava/lang/String;")
        : (*env)->GetStaticMethodID(env, c, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring s = (jstring) (*env)->CallStaticObjectMethod(env, c, m, o);
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    append(b, chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

/* types: one letter per argument, J long, I int, Z boolean, L object, A Object[]. */
static void log_call(JNIEnv *env, jobject self, const char *name, const char *types, ...)
{
    Buffer b = { NULL, 0, 0 };
    char number[32];
    va_list args;
    append(&b, "");
    if (self != NULL) {
        append_object(env, &b, self, 0);
        append(&b, ".");
    }
    append(&b, name);
    append(&b, "(");
    va_start(args, types);
    for (const char *t = types; *t; t++) {
        if (t != types) append(&b, ", ");
        switch (*t) {
        case 'J': snprintf(number, sizeof number, "%lld", (long long) va_arg(args, jlong)); append(&b, number); break;
        case 'I': snprintf(number, sizeof number, "%d", (int) va_arg(args, jint)); append(&b, number); break;
        case 'Z': append(&b, va_arg(args, int) ? "true" : "false"); break;
        default: append_object(env, &b, va_arg(args, jobject), *t == 'A'); break;
        }
    }
    va_end(args);
    append(&b, ")");

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, b.text));
    free(b.text);
}

#define NAME(cls, method) Java_com_midera_motorworldcarfactory_##cls##_##method

/* CarFabricBox2D */
JNIEXPORT void JNICALL NAME(CarFabricBox2D, nativeCrash)(JNIEnv *env, jobject self)
{ log_call(env, self, "nativeCrash", ""); }
JNIEXPORT void JNICALL NAME(CarFabricBox2D, onCompletedActivityJNI)(JNIEnv *env, jclass c, jlong callback, jstring result)
{ log_call(env, NULL, "onCompletedActivityJNI", "JL", callback, result); }
JNIEXPORT void JNICALL NAME(CarFabricBox2D, onLocalNotifReceived)(JNIEnv *env, jclass c, jstring deeplink)
{ log_call(env, NULL, "onLocalNotifReceived", "L", deeplink); }
JNIEXPORT void JNICALL NAME(CarFabricBox2D, onRequestAccountsPermissionJNI)(JNIEnv *env, jclass c)
{ log_call(env, NULL, "onRequestAccountsPermissionJNI", ""); }
JNIEXPORT void JNICALL NAME(CarFabricBox2D, setUpBreakpad)(JNIEnv *env, jobject self, jstring path)
{ log_call(env, self, "setUpBreakpad", "L", path); }

/* jniFacebook */
JNIEXPORT void JNICALL NAME(jniFacebook, onCompletedFacebookGraphPathJNI)(JNIEnv *env, jobject self, jstring response)
{ log_call(env, self, "onCompletedFacebookGraphPathJNI", "L", response); }
JNIEXPORT void JNICALL NAME(jniFacebook, onCompletedFacebookLoginJNI)(JNIEnv *env, jclass c, jboolean reconnect, jboolean success, jlong instance)
{ log_call(env, NULL, "onCompletedFacebookLoginJNI", "ZZJ", reconnect, success, instance); }
JNIEXPORT void JNICALL NAME(jniFacebook, onCompletedFacebookShareLinkJNI)(JNIEnv *env, jclass c, jboolean success, jlong instance)
{ log_call(env, NULL, "onCompletedFacebookShareLinkJNI", "ZJ", success, instance); }
JNIEXPORT void JNICALL NAME(jniFacebook, onCompletedFacebookInviteFriendsJNI)(JNIEnv *env, jclass c, jboolean success, jint invited, jlong instance)
{ log_call(env, NULL, "onCompletedFacebookInviteFriendsJNI", "ZIJ", success, invited, instance); }
JNIEXPORT void JNICALL NAME(jniFacebook, onCompletedCheckWritePermissionsJNI)(JNIEnv *env, jclass c, jboolean success, jlong instance)
{ log_call(env, NULL, "onCompletedCheckWritePermissionsJNI", "ZJ", success, instance); }

/* jniAdjust */
JNIEXPORT void JNICALL NAME(jniAdjust, setAttributionDataJNI)(JNIEnv *env, jclass c, jstring network, jstring adgroup, jstring campaign, jstring creative)
{ log_call(env, NULL, "setAttributionDataJNI", "LLLL", network, adgroup, campaign, creative); }

/* MWGameCenterManager */
JNIEXPORT void JNICALL NAME(MWGameCenterManager, onSignInJNI)(JNIEnv *env, jclass c, jlong callback)
{ log_call(env, NULL, "onSignInJNI", "J", callback); }
JNIEXPORT void JNICALL NAME(MWGameCenterManager, onSignOutJNI)(JNIEnv *env, jclass c, jlong callback)
{ log_call(env, NULL, "onSignOutJNI", "J", callback); }
JNIEXPORT void JNICALL NAME(MWGameCenterManager, onLoadProfileIconJNI)(JNIEnv *env, jclass c, jlong callback, jboolean cached)
{ log_call(env, NULL, "onLoadProfileIconJNI", "JZ", callback, cached); }
JNIEXPORT void JNICALL NAME(MWGameCenterManager, onCompleteloadAchievementsJNI)(JNIEnv *env, jclass c, jlong callback, jstring progress)
{ log_call(env, NULL, "onCompleteloadAchievementsJNI", "JL", callback, progress); }

/* jniOneSignal */
JNIEXPORT void JNICALL NAME(jniOneSignal, notificationOpenedHandler)(JNIEnv *env, jclass c, jstring type)
{ log_call(env, NULL, "notificationOpenedHandler", "L", type); }

/* jniIronSource */
JNIEXPORT void JNICALL NAME(jniIronSource, onInterstitialVideoAdClosed)(JNIEnv *env, jclass c)
{ log_call(env, NULL, "onInterstitialVideoAdClosed", ""); }
JNIEXPORT void JNICALL NAME(jniIronSource, onInterstitialVideoAdOpened)(JNIEnv *env, jclass c)
{ log_call(env, NULL, "onInterstitialVideoAdOpened", ""); }
JNIEXPORT void JNICALL NAME(jniIronSource, onRewardedVideoAdRewarded)(JNIEnv *env, jclass c)
{ log_call(env, NULL, "onRewardedVideoAdRewarded", ""); }
JNIEXPORT void JNICALL NAME(jniIronSource, onRewardedVideoAdClosed)(JNIEnv *env, jclass c)
{ log_call(env, NULL, "onRewardedVideoAdClosed", ""); }
JNIEXPORT void JNICALL NAME(jniIronSource, onRewardedVideoAdOpened)(JNIEnv *env, jclass c)
{ log_call(env, NULL, "onRewardedVideoAdOpened", ""); }

/* jniOB */
JNIEXPORT void JNICALL NAME(jniOB, onCompleteInitialiseJNI)(JNIEnv *env, jclass c, jlong callback)
{ log_call(env, NULL, "onCompleteInitialiseJNI", "J", callback); }
JNIEXPORT void JNICALL NAME(jniOB, onCompleteGetItemsJNI)(JNIEnv *env, jclass c, jlong callback, jobjectArray items)
{ log_call(env, NULL, "onCompleteGetItemsJNI", "JA", callback, items); }
JNIEXPORT void JNICALL NAME(jniOB, onCompleteCreateTransactionJNI)(JNIEnv *env, jclass c, jboolean success, jstring orderId, jstring jsonData, jstring signature, jlong callback)
{ log_call(env, NULL, "onCompleteCreateTransactionJNI", "ZLLLJ", success, orderId, jsonData, signature, callback); }
JNIEXPORT void JNICALL NAME(jniOB, onRetrieveUncompletedPurchasesJNI)(JNIEnv *env, jclass c, jstring orderId, jstring productId, jstring transaction, jstring signature, jlong callback)
{ log_call(env, NULL, "onRetrieveUncompletedPurchasesJNI", "LLLLJ", orderId, productId, transaction, signature, callback); }
