/* Native constants of the AR library (de.dranevan.ar.ArLibConstants.getConstant).
 * The values are this installation's settings, handed in by the build (pom.xml). */
#include "constants.h"

static const char *const constants[][2] = {
    {"EVVIVO_SDK_KEY", ""},
    {"MC_COMMAND_GET_CATALOGS", SERVER_URL "/mc/{0}/accounts/{1}/catalogs"},
    {"MC_COMMAND_GET_CATALOG", SERVER_URL "/mc/{0}/catalogs/{1}"},
    {"MC_COMMAND_GET_CONTENT_PACKAGES", SERVER_URL "/mc/{0}/catalogs/{1}/contentpackages"},
    {"MC_COMMAND_GET_CONTENT_PACKAGE", SERVER_URL "/mc/{0}/contentpackages/{1}"},
};

JNIEXPORT jstring JNICALL Java_de_dranevan_ar_ArLibConstants_getConstant(JNIEnv *env, jclass cls, jstring name)
{
    return lookupConstant(env, name, constants, sizeof constants / sizeof constants[0]);
}
