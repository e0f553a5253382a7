/*
 * Builds the settings screen from fragment_settings and wires up its rows. These open the system
 * app-details page, launch the onboarding tutorial, toggle analytics and vibrations, and delete
 * all downloaded content packages after a confirmation dialog. Analytics and vibration choices
 * persist through UserSettingsManager, and analytics changes also go to the content library's
 * analytics manager so tracking and the stored setting change together. Each toggle has both a row
 * click handler and a switch listener, and the two write the same settings.
 */
package de.solnebex.dranevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.dranevan.ar.A2MArLib;
import de.dranevan.content.A2MContentLib;
import de.solnebex.dranevan.utils.AlertDialogUtil;
import de.jdneuhaus.airhoists.R;

public class SettingsFragment extends Fragment {

    protected static final String LOG_TAG = "SCREEN_SETTINGS";

    protected TextView title = null;

    protected ViewGroup viewTutorial = null;
    protected ViewGroup viewAnalytics = null;
    protected SwitchCompat switchAnalytics = null;

    protected ViewGroup viewVibrations = null;
    protected SwitchCompat switchVibrations = null;

    protected ViewGroup buttonSystemSettings = null;

    protected ViewGroup buttonCacheDelete = null;

    /**
     * Fetched in initMainView before any listener is attached; every toggle handler reads and
     * writes through it.
     */
    protected UserSettingsManager userSettingsManager = null;

    /**
     * Empty Constructor
     */
    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // All inflation and listener wiring happens in initMainView, which returns the inflated
        // root.
        return initMainView(inflater, container);
    }

    /**
     * Open the setting dialog of android for this particular app
     * @param activity --> using the Native settings.
     */
    public static void startInstalledAppDetailsActivity(final Activity activity) {
        // A null activity, which getActivity() returns while the fragment is detached, makes this
        // a no-op.
        if (activity == null) {
            return;
        }
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Targets this app's own details page through a "package:" URI built from its package
        // name.
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS open the system page in its own task and
        // keep it out of the back stack and the recents list.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(i);
    }

    protected View initMainView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        userSettingsManager = UserSettingsManager.getInstance(getActivity());

        this.buttonSystemSettings = (ViewGroup) root.findViewById(R.id.fss_system);
        if (this.buttonSystemSettings != null) {
            this.buttonSystemSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsFragment.startInstalledAppDetailsActivity(getActivity());
                }
            });
        }

        //Tutorial Option
        viewTutorial = (ViewGroup) root.findViewById(R.id.fss_tutorial);
        if (viewTutorial != null) {
            viewTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the onboarding screen with a slide-in-from-right transition.
                    Intent tutorial = new Intent(getActivity(), OnBoardingActivity.class);
                    startActivity(tutorial);
                    getActivity().overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                }
            });
        }

        //Analytics Option
        viewAnalytics = (ViewGroup) root.findViewById(R.id.fss_analytics);
        // This handler dereferences the row and switchAnalytics without checks, so the layout must
        // contain both; the switch is assigned below, before any click can arrive.
        viewAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // new switch state: analytics get enabled when currently opted out
                boolean switchstatus = userSettingsManager.getAnalyticsOptOut();
                // setChecked fires the switch's change listener when the state changes, so the
                // same opt-out values are written twice. For example, when opted out (switch off),
                // switchstatus is true, the switch turns on, and analytics are re-enabled by both
                // the listener and the branch below.
                switchAnalytics.setChecked(switchstatus);
                if (switchstatus == true) {
                    Log.d(LOG_TAG, "Analytics Switch is currently ON");
                    A2MContentLib.instance().getAnalyticsManager().setOptOut(false);
                    userSettingsManager.setAnalyticsOptOut(false);
                } else {
                    Log.d(LOG_TAG, "Analytics Switch is currently OFF");
                    A2MContentLib.instance().getAnalyticsManager().setOptOut(true);
                    userSettingsManager.setAnalyticsOptOut(true);
                }
            }
        });

        switchAnalytics = (SwitchCompat) root.findViewById(R.id.fss_analytics_switch);
        if (switchAnalytics != null) {
            // The switch shows the inverse of the stored opt-out flag, so checked means tracking
            // is on.
            switchAnalytics.setChecked(!userSettingsManager.getAnalyticsOptOut());
            switchAnalytics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each change updates the analytics manager's opt-out and the stored
                    // preference together so that isOptOut and the actual tracking agree.
                    if (isChecked == true) {
                        Log.d(LOG_TAG, "Analytics Switch is currently ON");
                        A2MContentLib.instance().getAnalyticsManager().setOptOut(false);
                        userSettingsManager.setAnalyticsOptOut(false);
                    } else {
                        Log.d(LOG_TAG, "Analytics Switch is currently OFF");
                        A2MContentLib.instance().getAnalyticsManager().setOptOut(true);
                        userSettingsManager.setAnalyticsOptOut(true);
                    }
                }
            });
        }

        //Vibrations Option
        viewVibrations = (ViewGroup) root.findViewById(R.id.fss_vibrations);
        viewVibrations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the current switch state; as with analytics, setChecked also triggers the
                // change listener, which stores the same value.
                boolean switchstatus = !switchVibrations.isChecked();
                switchVibrations.setChecked(switchstatus);
                if (switchstatus == true) {
                    Log.d(LOG_TAG, "Vibration Switch is currently ON");
                    userSettingsManager.setVibrations(true);
                } else {
                    Log.d(LOG_TAG, "Vibration Switch is currently OFF");
                    userSettingsManager.setVibrations(false);
                }
            }
        });

        switchVibrations = (SwitchCompat) root.findViewById(R.id.fss_vibrations_switch);
        if (switchVibrations != null) {
            // Vibration is on unless the stored value is "false".
            switchVibrations.setChecked(!"false".equals(userSettingsManager.getValue("vibration")));
            switchVibrations.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked == true) {
                        Log.d(LOG_TAG, "Vibration Switch is currently ON");
                        userSettingsManager.setVibrations(true);
                    } else {
                        Log.d(LOG_TAG, "Vibration Switch is currently OFF");
                        userSettingsManager.setVibrations(false);
                    }
                }
            });
        }

        //Cache Delete
        buttonCacheDelete = (ViewGroup) root.findViewById(R.id.fss_cachedelete);
        if (buttonCacheDelete != null) {
            buttonCacheDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Content is deleted only after the user confirms in this dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.settings_cachedelete_warning_title);
                    builder.setMessage(R.string.settings_cachedelete_warning_text);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton(R.string.settings_cachedelete_warning_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Removes every downloaded content package through the AR library,
                            // then shows an informational dialog with the cache-delete title and
                            // message.
                            A2MArLib.instance().getContentPackageManager().removeAllContentPackages();
                            new AlertDialogUtil(getActivity(), getString(R.string.settings_cachedelete_title), getString(R.string.settings_cachedelete_message));
                        }
                    });
                    // The cancel handler does nothing beyond the dialog's default dismissal.
                    builder.setNegativeButton(R.string.settings_cachedelete_warning_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    builder.show();
                }
            });
        }
        return root;
    }

}
