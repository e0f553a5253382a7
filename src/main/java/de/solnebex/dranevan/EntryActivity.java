/*
 * Handles the URI of the launching intent by its host: cataloglist opens the catalog list,
 * arscreen opens the AR screen with the catalogKey and key query parameters, and content hands a
 * content built from the key parameter to the content handler manager. On each start it also opens
 * the onboarding screen while the onboarding flag in the default shared preferences is true.
 */
package de.solnebex.dranevan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import de.dranevan.content.A2MContentLib;
import de.dranevan.content.Content;

/**
 * This class is used as default app entry screen. It is the entry point for url intents.
 */
public class EntryActivity extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check for url intents
		Intent intent = getIntent();
		Uri data = intent.getData();
		// An intent without data, or a host not listed here, gets no handling beyond
		// super.onCreate.
		if (data != null) {
			String host = data.getHost();
			if ("cataloglist".equals(host)) {
				startCatalogListScreen();
			} else if ("arscreen".equals(host)) {
                String catalogKey = data.getQueryParameter("catalogKey");
				String contentPackageKey = data.getQueryParameter("key");
                startARScreen(catalogKey, contentPackageKey);
			} else if ("content".equals(host)) {
				String contentKey = data.getQueryParameter("key");
				// A content URI without a key parameter is ignored.
				if(contentKey != null) {
					Content content = new Content(contentKey);
					A2MContentLib.instance().getContentHandlerManager().handleContent(content,
							"execute", "app:urlscheme", new StandardContentProcessing(this));
				}
			}
		}
	}

    @Override
    public void onStart() {
        super.onStart();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        sharedPreferences.getBoolean("terms_of_use_first_start", true);

        boolean onBoardingFirstStart = sharedPreferences.getBoolean("onboarding_first_start", true);
        // The flag defaults to true, so onboarding opens on every start until the preference holds
        // false.
        if (onBoardingFirstStart) {
            // Start onboarding screen
            Intent startOnBoardingEntry = new Intent(this, OnBoardingEntryActivity.class);
            startActivity(startOnBoardingEntry);
        }
    }
}
