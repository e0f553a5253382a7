/* Native constants of the content library (de.dranevan.content.ContentLibConstants.getConstant).
 * The values are this installation's settings, handed in by the build (pom.xml). */
#include "constants.h"

static const char *const constants[][2] = {
    {"CR_COMMAND_GET_CONTENTS", SERVER_URL "/cr/{0}/contents?keys={1}"},
    {"CR_COMMAND_GET_CONTENT", SERVER_URL "/cr/{0}/contents/{1}"},
    {"ANALYTICS_A2M_LOG_URL", SERVER_URL "/log/{0}?r={1}&p={2}"},
};

JNIEXPORT jstring JNICALL Java_de_dranevan_content_ContentLibConstants_getConstant(JNIEnv *env, jclass cls, jstring name)
{
    return lookupConstant(env, name, constants, sizeof constants / sizeof constants[0]);
}
