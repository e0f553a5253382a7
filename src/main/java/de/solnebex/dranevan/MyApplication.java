/*
 * Initialises the app-wide libraries when the process starts: OneSignal first, then the AR
 * library, then the content library. After each of the last two init calls, the method polls every
 * 100 ms until that library's onFinishInit listener sets a flag. Only after both waits end are the
 * user settings handed to both libraries and the app constants built, so these steps follow both
 * libraries' reported completion.
 */
package de.solnebex.dranevan;

import android.app.Application;

import com.onesignal.OneSignal;

import de.dranevan.ar.A2MArLib;
import de.dranevan.ar.ArResponse;
import de.dranevan.content.A2MContentLib;
import de.dranevan.content.ContentResponse;

public class MyApplication extends Application {
    private static final String LOG_TAG = "A2M_APPLICATION";

    @Override
    public void onCreate() {
        super.onCreate();

        // init OneSignal library
        OneSignal.startInit(this).init();

        {
            // A one-element array lets the anonymous listener set the flag while the enclosing
            // method reads it; a captured local boolean would have to be final and could not
            // change.
            final boolean[] finishedFlag = {false};

            // init AR library
            A2MArLib.instance().init(this, AppConstants.AR_CUSTOMER_CODE, AppConstants.AR_ACCOUNT_KEY, AppConstants.AR_API_KEY, null, new A2MArLib.IA2MArLibListener() {
                @Override
                public void onProgressInit(Integer currentProgress, Integer maxProgress) {
                }

                @Override
                public void onFinishInit(ArResponse arResponse) {
                    finishedFlag[0] = true;
                }
            });

            // Loops until onFinishInit fires; an interrupt is printed and the loop goes on, so
            // only the listener ends the wait.
            while (finishedFlag[0] == false) {
                try {
                    Thread.sleep(100);

            }
            catch (InterruptedException e) { e.printStackTrace(); }
            }
        }

        {
            final boolean[] finishedFlag = {false};
            // init Content Library

            A2MContentLib.instance().init(this, AppConstants.CONTENT_CUSTOMER_CODE, AppConstants.CONTENT_API_KEY, null, new A2MContentLib.IA2MContentLibListener() {
                @Override
                public void onProgressInit(Integer currentProgress, Integer maxProgress) {
                }

                @Override
                public void onFinishInit(ContentResponse response) {
                    finishedFlag[0] = true;
                }
            });

            // Same wait as for the AR library: the content library must report the end of its init
            // before the settings lines below run.
            while (finishedFlag[0] == false) {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // hand the user settings to both libraries
        A2MArLib.instance().setUserSettingsMap(UserSettingsManager.getInstance(this).getUserSettingsMap());
        A2MContentLib.instance().setUserSettingsMap(UserSettingsManager.getInstance(this).getUserSettingsMap());

        AppConstants.instance(this);
    }

}
