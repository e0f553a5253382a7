/* Native constants of the AR library (de.dranevan.ar.ArLibConstants.getConstant).
 * The values are this installation's settings, handed in by the build (pom.xml). */
#include <jni.h>
#include <string.h>

static const char *const constants[][2] = {
    {"EVVIVO_SDK_KEY", ""},
    {"MC_COMMAND_GET_CATALOGS", SERVER_URL "/mc/{0}/accounts/{1}/catalogs"},
    {"MC_COMMAND_GET_CATALOG", SERVER_URL "/mc/{0}/catalogs/{1}"},
    {"MC_COMMAND_GET_CONTENT_PACKAGES", SERVER_URL "/mc/{0}/catalogs/{1}/contentpackages"},
    {"MC_COMMAND_GET_CONTENT_PACKAGE", SERVER_URL "/mc/{0}/contentpackages/{1}"},
};

JNIEXPORT jstring JNICALL Java_de_dranevan_ar_ArLibConstants_getConstant(JNIEnv *env, jclass cls, jstring name)
{
    const char *key = (*env)->GetStringUTFChars(env, name, NULL);
    jstring value = NULL;
    for (size_t i = 0; i < sizeof constants / sizeof constants[0]; i++) {
        if (strcmp(key, constants[i][0]) == 0) {
            value = (*env)->NewStringUTF(env, constants[i][1]);
            break;
        }
    }
    (*env)->ReleaseStringUTFChars(env, name, key);
    return value;
}
