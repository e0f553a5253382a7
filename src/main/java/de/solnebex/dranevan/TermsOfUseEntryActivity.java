/*
 * Shows the terms-of-use text as a modal dialog once the onboarding activity has been created, and
 * records acceptance by setting the "terms_of_use_first_start" flag to false in the default shared
 * preferences. The HTML comes from an asset whose path AssetsFileUtils chooses for the device
 * language, and if reading it throws IOException no dialog appears. A second path,
 * onActivityResult, writes the same flag when request code 100 comes back with RESULT_FIRST_USER.
 * Any other result under that code finishes the activity.
 */
package de.solnebex.dranevan;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.solnebex.dranevan.utils.AssetsFileUtils;
import de.jdneuhaus.airhoists.R;

import java.io.IOException;

public class TermsOfUseEntryActivity extends OnBoardingEntryActivity {

    // region ::  Constants

    public static final int REQUEST_CODE_TERMS_OF_USE = 100;

    // endregion

    // region :: Life cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // region :: overrides

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Every step up to show sits inside the try, so a failed asset read skips building and
        // showing the dialog entirely.
        try {

            LayoutInflater layoutInflater = LayoutInflater.from(TermsOfUseEntryActivity.this);
            final View tosView = layoutInflater.inflate(R.layout.dialog_tos, null);
            final TextView tv = (TextView) tosView.findViewById(R.id.textmsg);
            final String fname = AssetsFileUtils.getFilePathForDeviceLanguage(this,"termsofuse","termsofuse.html");
            String termsOfUseHtml = AssetsFileUtils.readAssetsFile(this,fname);
            tv.setText(Html.fromHtml(termsOfUseHtml));
            tv.setPadding(15,15,15,5);

            TextView tvTitle = new TextView(this);
            tvTitle.setBackgroundColor(getResources().getColor(R.color.color_accent));
            tvTitle.setText(R.string.terms_of_use_title);
            tvTitle.setTypeface(null, Typeface.BOLD);
            tvTitle.setPadding(40,40,20,40);
            tvTitle.setGravity(Gravity.LEFT);
            tvTitle.setTextColor(getResources().getColor(R.color.terms_of_use_text_background));
            // A plain text size is taken in scaled pixels, so the title follows the user's font
            // scale setting.
            tvTitle.setTextSize(20);

            // setCancelable(false) keeps back presses and outside taps from closing the dialog, so
            // the accept button is the only way to close it.
            final AlertDialog dialog = new AlertDialog.Builder(TermsOfUseEntryActivity.this, R.style.AppCompatAlertDialogStyle)
                    .setCustomTitle(tvTitle)
                    .setView(tosView)
                    .setCancelable(false)
                    .setPositiveButton(R.string.terms_of_use_accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // The application context reaches the same default preferences file as
                            // the activity, so onActivityResult reads and writes the same flag.
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TermsOfUseEntryActivity.this.getApplicationContext());
                            // Stored under the same key that onActivityResult writes, so either
                            // path leaves the flag at false.
                            prefs.edit().putBoolean("terms_of_use_first_start", false).apply();
                            prefs.edit().apply();

                            dialogInterface.dismiss();
                        }
                    }).create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // The button view is only available once the dialog is shown, so its text
                    // color is set here rather than right after create.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.terms_of_use_text_background));
                }
            });

            dialog.show();

        } catch (IOException e) { /* do nothing - abort usage */
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // endregion

    // region :: Methods

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_TERMS_OF_USE) {

            // RESULT_FIRST_USER is 1, so RESULT_OK (-1) and RESULT_CANCELED (0) both go to the
            // else branch and finish the activity.
            if (resultCode == RESULT_FIRST_USER) { // user accepted T&C
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                prefs.edit().putBoolean("terms_of_use_first_start", false).apply();
                prefs.edit().apply();
            } else {
                finish(); // although result canceled we should at least quit this activity
            }

        }

    }

    // endregion

}
