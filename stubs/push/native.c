/*
 * Stand-in for the push library (libnative.so) that NativeWrapper loads: the push service and its
 * server are not rebuilt. startPushJNI keeps its arguments as the session and reports, through the
 * static callback(int, String[]) of the class named by pathStr, that the server is connected and
 * the login succeeded; endPushJNI ends the session. Pushed messages reach the app as
 * callback(MSG_TYPE_RECEIVED_PUSH, messages), which whoever plays the server calls from Java.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MSG_TYPE_SERVER_CONNECTED 1
#define MSG_TYPE_LOGIN_SUCCESS 3

/* The session that startPushJNI opened; copies of its strings, NULL where none was given. */
static struct {
    jint uid;
    char *uuid;
    char *appId;
    char *province;
    char *city;
    char *cityId;
    jint regionCode;
} session;

static char *copy_string(JNIEnv *env, jstring s)
{
    const char *chars;
    char *copy;

    if (s == NULL)
        return NULL;
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL)
        return NULL;
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static void end_session(void)
{
    free(session.uuid);
    free(session.appId);
    free(session.province);
    free(session.city);
    free(session.cityId);
    memset(&session, 0, sizeof(session));
}

JNIEXPORT void JNICALL Java_com_lantefen_intellimd_push_NativeWrapper_startPushJNI(JNIEnv *env,
        jobject thiz, jint uid, jstring uuid, jstring appId, jstring province, jstring city,
        jstring cityId, jint regionCode, jstring pathStr)
{
    const char *path;
    jclass clazz;
    jmethodID callback;

    end_session();
    session.uid = uid;
    session.uuid = copy_string(env, uuid);
    session.appId = copy_string(env, appId);
    session.province = copy_string(env, province);
    session.city = copy_string(env, city);
    session.cityId = copy_string(env, cityId);
    session.regionCode = regionCode;

    if (pathStr == NULL)
        return;
    path = (*env)->GetStringUTFChars(env, pathStr, NULL);
    if (path == NULL)
        return;
    clazz = (*env)->FindClass(env, path);
    (*env)->ReleaseStringUTFChars(env, pathStr, path);
    if (clazz == NULL)
        return; /* NoClassDefFoundError is pending for the caller */
    callback = (*env)->GetStaticMethodID(env, clazz, "callback", "(I[Ljava/lang/String;)V");
    if (callback == NULL)
        return; /* NoSuchMethodError is pending for the caller */

    /* The handler reads no data for these two messages. */
    (*env)->CallStaticVoidMethod(env, clazz, callback, (jint) MSG_TYPE_SERVER_CONNECTED, NULL);
    if ((*env)->ExceptionCheck(env))
        return;
    (*env)->CallStaticVoidMethod(env, clazz, callback, (jint) MSG_TYPE_LOGIN_SUCCESS, NULL);
    (*env)->DeleteLocalRef(env, clazz);
}

JNIEXPORT void JNICALL Java_com_lantefen_intellimd_push_NativeWrapper_endPushJNI(JNIEnv *env,
        jobject thiz)
{
    end_session();
}
