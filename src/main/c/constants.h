/* Looks a key up in a table of {name, value} pairs; an unknown key gives null. Shared by the
 * native constants libraries. */
#include <jni.h>
#include <string.h>

static jstring lookupConstant(JNIEnv *env, jstring name, const char *const constants[][2], size_t count)
{
    const char *key = (*env)->GetStringUTFChars(env, name, NULL);
    jstring value = NULL;
    for (size_t i = 0; i < count; i++) {
        if (strcmp(key, constants[i][0]) == 0) {
            value = (*env)->NewStringUTF(env, constants[i][1]);
            break;
        }
    }
    (*env)->ReleaseStringUTFChars(env, name, key);
    return value;
}
