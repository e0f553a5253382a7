/*
 * Checks that the Robolectric application is MyApplication and that, by the time a test runs, both
 * the AR and the content library singletons exist and carry the app's API key and customer code.
 * It also spot-checks the command-path constants and the AppConstants lookups.
 */
package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import de.dranevan.ar.A2MArLib;
import de.dranevan.ar.ArLibConstants;
import de.dranevan.content.A2MContentLib;
import de.dranevan.content.ContentLibConstants;

public class MyApplicationTest extends StandInTest {

    @Test
    public void startInitialisesBothLibrariesWithTheNativeValues() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertNotNull(A2MArLib.instance().getContentPackageManager());
        assertNotNull(A2MContentLib.instance().getContentManager());
        assertEquals(AppConstants.AR_API_KEY, A2MArLib.instance().getApiKey());
        assertEquals(AppConstants.CONTENT_CUSTOMER_CODE, A2MContentLib.instance().getCustomerCode());
        // The {0} and {1} placeholders stay in the constant, to be filled in by whoever builds the
        // request.
        assertTrue(ArLibConstants.MC_COMMAND_GET_CATALOGS.endsWith("/mc/{0}/accounts/{1}/catalogs"));
        assertTrue(ContentLibConstants.CR_COMMAND_GET_CONTENTS.contains("?"));
        assertEquals("", ArLibConstants.EVVIVO_SDK_KEY);
        // An unknown key yields null rather than an exception.
        assertEquals(null, AppConstants.getConstant("NO_SUCH_KEY"));
        assertNotNull(AppConstants.getTypefaceBold());
    }
}
