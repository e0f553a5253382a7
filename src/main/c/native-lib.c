/* Native constants of the app (de.solnebex.dranevan.AppConstants.getConstant).
 * The values are this installation's settings, handed in by the build (pom.xml). */
#include "constants.h"

static const char *const constants[][2] = {
    {"URL_ABOUT_US_URL", SERVER_URL "/web/{0}/aboutus.html"},
    {"URL_HOWTO", SERVER_URL "/web/{0}/howto.html"},
    {"URL_IMPRESSUM", SERVER_URL "/web/{0}/impressum.html"},
    {"URL_FEEDBACK", SERVER_URL "/web/{0}/feedback.html"},
    {"URL_VR_LANDINGPAGE", SERVER_URL "/web/{0}/vr.html"},
    {"URL_TERMS", SERVER_URL "/web/{0}/terms.html"},
    {"AR_CUSTOMER_CODE", AR_CUSTOMER_CODE_VALUE},
    {"AR_API_KEY", AR_API_KEY_VALUE},
    {"AR_CATALOG_KEY", AR_CATALOG_KEY_VALUE},
    {"AR_ACCOUNT_KEY", AR_ACCOUNT_KEY_VALUE},
    {"CONTENT_CUSTOMER_CODE", CONTENT_CUSTOMER_CODE_VALUE},
    {"CONTENT_API_KEY", CONTENT_API_KEY_VALUE},
};

JNIEXPORT jstring JNICALL Java_de_solnebex_dranevan_AppConstants_getConstant(JNIEnv *env, jclass cls, jstring name)
{
    return lookupConstant(env, name, constants, sizeof constants / sizeof constants[0]);
}
