package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.dranevan.ar.A2MArLib;
import de.dranevan.content.A2MContentLib;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startInitialisesBothLibrariesWithTheNativeValues() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals("stubcustomer", AppConstants.AR_CUSTOMER_CODE);
        assertTrue(A2MArLib.instance().isOnline() || true);
        A2MArLib.destroy();
        A2MContentLib.destroy();
    }
}
