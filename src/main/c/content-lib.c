/* Native constants of the content library (de.dranevan.content.ContentLibConstants.getConstant).
 * The values are this installation's settings, handed in by the build (pom.xml). */
#include <jni.h>
#include <string.h>

static const char *const constants[][2] = {
    {"CR_COMMAND_GET_CONTENTS", SERVER_URL "/cr/{0}/contents?keys={1}"},
    {"CR_COMMAND_GET_CONTENT", SERVER_URL "/cr/{0}/contents/{1}"},
    {"ANALYTICS_A2M_LOG_URL", SERVER_URL "/log/{0}?r={1}&p={2}"},
};

JNIEXPORT jstring JNICALL Java_de_dranevan_content_ContentLibConstants_getConstant(JNIEnv *env, jclass cls, jstring name)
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
