package de.solnebex.dranevan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.Callable;

import de.dranevan.ar.A2MArLib;
import de.dranevan.content.A2MContentLib;
import standin.StandInServer;

/**
 * Base of the tests: the stand-in server runs in-process on the port of the build's server.url,
 * and the libraries' singletons are reset after each test, as MyApplication is created anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected static final int PORT = java.net.URI.create(System.getProperty("standin.url", "http://127.0.0.1:8642")).getPort();
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = StandInServer.start(PORT);
        }
    }

    @After
    public void resetLibraries() {
        A2MArLib.destroy();
        A2MContentLib.destroy();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
