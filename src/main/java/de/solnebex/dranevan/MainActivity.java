/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and a content container whose
 * fragment is swapped as drawer items are chosen, while the archive, AR, catalog, VR, web and
 * barcode screens open as separate activities with a slide transition. onCreate fetches the
 * permission manager and builds the view, and the drawer then reports each choice to
 * onNavigationDrawerItemSelected, which either replaces the container fragment (home, web pages,
 * settings) or starts an activity. Each in-container screen first sets the toolbar's title text,
 * logo image and archive favourite button to match what it shows. Activity results route archive
 * requests and camera results, and saved state goes to whichever screen fragment is present.
 */
package de.solnebex.dranevan;

import android.Manifest;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.dranevan.content.A2MContentLib;
import de.dranevan.content.handler.WebContentWrapper;
import de.jdneuhaus.airhoists.R;

import java.text.MessageFormat;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    protected NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * These screen fragments are null until a screen is created;
     * startScreenBottomNavigationFragment is set by startHomeScreen. onBackPressed,
     * onActivityResult and the state methods test these fields for null, so a null field means
     * that screen takes no part in them.
     */
    protected StartFragment startFragment = null;
    protected StartScreenBottomNavigationFragment startScreenBottomNavigationFragment = null;
    protected ArchiveScreenFragment archiveScreenFragment = null;
    protected StandardContentProcessing cameraContentProcessing = null;
    protected TextView titleView = null;
    protected ImageView actionBarImage = null;
    protected ImageButton buttonMenuArchiveFavoriteFilter = null;
    protected Toolbar toolbar;

    /**
     * searchButton is the menu item found when the options menu is inflated.
     * isSearchButtonVisibile keeps the wanted visibility so that a later inflation or a
     * showSearchButton call applies it, even while searchButton is still null.
     */
    protected MenuItem searchButton = null;
    protected boolean isSearchButtonVisibile = false;

    /**
     * Intent extra carrying the drawer position to preselect; a missing value reads as -1 and
     * becomes position 0.
     */
    public static final String EXTRA_ITEM_SELECTED = "EXTRA_ITEM_SELECTED";

    /**
     * Passed to startActivityForResult by startARScreen so onActivityResult can recognise the AR
     * screen's reply.
     */
    public static final int REQUEST_CODE_AR_SCREEN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any call to startQRCodeActivity or onRequestPermissionsResult, which use
        // this field without a null check.
        userPermissionsManager = UserPermissionsManager.getInstance();

        initMainView();
    }

    /**
     * Builds the layout, binds the toolbar views, wires the drawer and, when the launching intent
     * asks for it, opens the archive.
     */
    protected void initMainView() {
        setContentView(R.layout.activity_main);

        titleView = (TextView) findViewById(R.id.title_text);
        actionBarImage = (ImageView) findViewById(R.id.actionBarImage);
        buttonMenuArchiveFavoriteFilter = (ImageButton) findViewById(R.id.button_menu_archive_fav);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar becomes the support action bar here, so getSupportActionBar on the next
        // lines and in restoreActionBar refers to it.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.actionbar_custom_icon);

        // drawer item to preselect, defaults to the first one
        int selectedItem = getIntent().getIntExtra(EXTRA_ITEM_SELECTED, -1);
        if (selectedItem == -1) {
            selectedItem = 0;
        }
        mNavigationDrawerFragment = (NavigationDrawerFragment)getFragmentManager().findFragmentById(R.id.navigation_drawer);
        // setUp receives the preselected position; e.g. an intent without EXTRA_ITEM_SELECTED
        // gives -1, so position 0, the home screen case, is passed.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), selectedItem);

        // An intent whose "action" extra is "archive" opens the archive activity; posting it with
        // a 50 ms delay runs it on a later pass of the main thread's message loop, after
        // initMainView and onCreate have returned.
        if ("archive".equals(getIntent().getStringExtra("action"))) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startArchiveActivity();
                }
            }, 50);
        }

    }

    @Override
    public void onBackPressed() {
        // Back from any container screen other than the home fragment returns to the home screen
        // instead of leaving; when the home fragment is visible, or none has been created, the
        // default back handling runs.
        if (startScreenBottomNavigationFragment != null && !startScreenBottomNavigationFragment.isVisible()) {
            startHomeScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful AR screen result whose data carries action "archive" opens the
        // archive, again deferred by 50 ms.
        if (requestCode == REQUEST_CODE_AR_SCREEN && resultCode == RESULT_OK &&
                "archive".equals(data.getStringExtra("action"))) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startArchiveActivity();
                }
            }, 50);
        }

        // Camera results go to exactly one processing: the one that started the
        // camera from this activity, else (after a recreation) the start fragment's, else the
        // archive fragment's.
        if (requestCode == CameraIntentHelper.REQUEST_CODE && resultCode == RESULT_OK) {
            if (cameraContentProcessing != null) {
                cameraContentProcessing.mCameraIntentHelper.onActivityResult(requestCode, resultCode, data);
            } else if (startScreenBottomNavigationFragment != null) {
                startScreenBottomNavigationFragment.onActivityResult(requestCode, resultCode, data);
            } else if (archiveScreenFragment != null) {
                archiveScreenFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only one fragment gets the state, with the home fragment taking precedence;
        // onRestoreInstanceState below checks in the same order, so the bundle reaches the same
        // kind of screen that wrote it.
        if(startScreenBottomNavigationFragment != null) {
            startScreenBottomNavigationFragment.onSaveInstanceState(outState);
        } else if(archiveScreenFragment != null) {
            archiveScreenFragment.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        if(startScreenBottomNavigationFragment != null) {
            startScreenBottomNavigationFragment.onRestoreInstanceState(savedInstanceState);
        } else if(archiveScreenFragment != null) {
            archiveScreenFragment.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Shows the logo instead of the title text, hides and disables the favourite filter button,
     * and puts a new home fragment in the container, replacing whatever was there.
     */
    protected void startHomeScreen() {
        titleView.setVisibility(View.INVISIBLE);
        actionBarImage.setVisibility(View.VISIBLE);
        buttonMenuArchiveFavoriteFilter.setVisibility(View.INVISIBLE);

        buttonMenuArchiveFavoriteFilter.setEnabled(false);
        // A fresh instance each time; the field then points at the fragment now in the container,
        // which onBackPressed checks through isVisible.
        startScreenBottomNavigationFragment = new StartScreenBottomNavigationFragment();

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, startScreenBottomNavigationFragment)
                .commit();
    }

    protected void startVirtualRealityFragment() {
        titleView.setVisibility(View.INVISIBLE);
        actionBarImage.setVisibility(View.VISIBLE);
        buttonMenuArchiveFavoriteFilter.setVisibility(View.INVISIBLE);
        buttonMenuArchiveFavoriteFilter.setEnabled(false);

        // The URL is the VR landing page pattern with the customer code filled in by
        // MessageFormat; startWebFragment then sets the toolbar again, so the title "Virtual
        // Reality" shows in place of the logo.
        startWebFragment("Virtual Reality",
                MessageFormat.format(AppConstants.URL_VR_LANDINGPAGE,
                        A2MContentLib.instance().getCustomerCode()));
    }

    /**
     * Opens the same VR landing page as startVirtualRealityFragment, but in its own web content
     * activity rather than in the container.
     */
    protected void startVirtualRealityActivity() {
        String url = MessageFormat.format(AppConstants.URL_VR_LANDINGPAGE,
                A2MContentLib.instance().getCustomerCode());

        WebContentWrapper content = new WebContentWrapper(null);
        content.setType("web");
        content.setIsSingleLink(true);
        // Device query parameters are joined with "&" if the URL already has a query and with "?"
        // otherwise; e.g. a URL ending in "/vr?c=1" gets "&" plus the parameters, one ending in
        // "/vr" gets "?".
        content.setUrl(url + ((url.contains("?"))?("&"):("?")) + A2MContentLib.instance().getSettingsManager().getDeviceQueryParameters());

        Intent intent = new Intent(MainActivity.this, HAWebContentActivity.class);
        intent.putExtra("EXTRA_CONTENT", content);
        intent.putExtra("EXTRA_TITLE", getResources().getString(R.string.title_vr));
        intent.putExtra("CALLED_BY_SCANNER", false);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
    }

    protected void startARScreen(String catalogKey, String contentPackageKeyToDownload) {
        // A null catalog key falls back to the app's default AR catalog; the package key to
        // download is passed on as given, null included.
        if (catalogKey == null) {
            catalogKey = AppConstants.AR_CATALOG_KEY;
        }
        Intent intent = new Intent(this, EvvivoARScreenActivity.class);
        intent.putExtra("EXTRA_CATALOG_KEY", catalogKey);
        intent.putExtra("EXTRA_CONTENT_PACKAGE_KEY_TO_DOWNLOAD", contentPackageKeyToDownload);
        startActivityForResult(intent, REQUEST_CODE_AR_SCREEN);
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
    }

    protected void startCatalogListScreen() {
        Intent intent = new Intent(this, CatalogListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
    }


    /**
     * Shows the given title in the toolbar and loads the URL, with device query parameters
     * appended as in startVirtualRealityActivity, in a new WebContentFragment that replaces the
     * container's content.
     */
    protected void startWebFragment(String title, String url) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        actionBarImage.setVisibility(View.INVISIBLE);
        buttonMenuArchiveFavoriteFilter.setVisibility(View.INVISIBLE);
        buttonMenuArchiveFavoriteFilter.setEnabled(false);

        WebContentWrapper wrapper = new WebContentWrapper(null);
        wrapper.setType("web");
        wrapper.setIsSingleLink(true);
        wrapper.setUrl(url + ((url.contains("?"))?("&"):("?")) + A2MContentLib.instance().getSettingsManager().getDeviceQueryParameters());

        Bundle args = new Bundle();
        // The wrapper travels in the fragment's arguments under the same "EXTRA_CONTENT" key used
        // for the web content activity's intent.
        args.putSerializable("EXTRA_CONTENT", wrapper);

        WebContentFragment wf = new WebContentFragment();
        wf.setArguments(args);

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, wf)
                .commit();
    }

    /**
     * Looks the button up again rather than using the bound field; if the layout has no such view
     * the call does nothing.
     */
    public void resetFavouriteButton() {
        ImageButton iButton = (ImageButton) findViewById(R.id.button_menu_archive_fav);
        if (iButton != null) {
            iButton.setBackgroundResource(R.drawable.actionbar_fav);
        }
    }

    /**
     * The pressed artwork marks the favourites view and the plain artwork every other state; with
     * no button in the layout nothing changes.
     */
    public void setFavouriteButton(boolean isFavouriteScreen) {
        ImageButton iButton = (ImageButton) findViewById(R.id.button_menu_archive_fav);
        if (iButton != null) {
            if (isFavouriteScreen == true) {
                iButton.setBackgroundResource(R.drawable.actionbar_fav_pressed);
            } else {
                iButton.setBackgroundResource(R.drawable.actionbar_fav);
            }
        }
    }

    public void startArchiveActivity() {
        Intent intent = new Intent(MainActivity.this, ArchiveScreenActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
    }

    public void startQRCodeActivity() {
        // The scanner opens only once camera permission is granted; a blocked permission shows the
        // rationale toast instead, and a merely denied one does nothing.
        userPermissionsManager.requestServicePermissionsFor(this, UserPermissionsManager.SERVICE_CAMERA, new UserPermissionsManager.UserPermissionsManagerListener() {
            @Override
            public void onUserPermissionsRequest(ArrayList<String> grantedPermissions, ArrayList<String> deniedPermissions, ArrayList<String> blockedPermissions) {
                if (blockedPermissions.contains(Manifest.permission.CAMERA)) {
                    Toast.makeText(MainActivity.this, R.string.permission_camera_rationale, Toast.LENGTH_LONG).show();
                } else if (grantedPermissions.contains(Manifest.permission.CAMERA)) {
                    // launch barcode activity.
                    Intent intent = new Intent(MainActivity.this, BarcodeCaptureActivity.class);
                    intent.putExtra("AutoFocus", true);
                    intent.putExtra("UseFlash", false);

                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                }
            }
        });
    }

    //--- user permission manager handler -----------------------------
        private UserPermissionsManager userPermissionsManager = null;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Permission results are forwarded to the permission manager, through which the
            // request in startQRCodeActivity was made.
            userPermissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    //-----------------------------------------------------------------


    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getFragmentManager();

        // The search item is hidden on every drawer selection; a screen that needs it turns it
        // back on through showSearchButton.
        isSearchButtonVisibile = false;
        if(searchButton != null)
        {
            searchButton.setVisible(isSearchButtonVisibile);
        }

        // Drawer positions are zero-based and the cases one-based, so position 0 runs case 1
        // (home) and position 9 runs case 10 (barcode scanner); any other position changes nothing
        // beyond hiding the search item.
        switch(position + 1)
        {
            case 1:
                startHomeScreen();
                break;
            case 2:
                startArchiveActivity();
                break;
            case 3:
                startWebFragment(getString(R.string.title_section3),
                        MessageFormat.format(AppConstants.URL_HOWTO, A2MContentLib.instance().getCustomerCode()));
                break;
            case 4:
                startWebFragment(getString(R.string.title_section4),
                        MessageFormat.format(AppConstants.URL_FEEDBACK, A2MContentLib.instance().getCustomerCode()));
                break;
            // Settings is the one screen built inline: it sets the toolbar as startWebFragment
            // does, but places a SettingsFragment in the container.
            case 5:
                titleView.setText(getString(R.string.title_section5));
                titleView.setVisibility(View.VISIBLE);
                actionBarImage.setVisibility(View.INVISIBLE);
                buttonMenuArchiveFavoriteFilter.setVisibility(View.INVISIBLE);
                buttonMenuArchiveFavoriteFilter.setEnabled(false);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new SettingsFragment())
                        .commit();
                break;
            case 6:
                startWebFragment(getString(R.string.title_section6), MessageFormat.format(AppConstants.URL_ABOUT_US_URL, A2MContentLib.instance().getCustomerCode()));
                break;
            case 7:
                startWebFragment(getString(R.string.title_section6b), MessageFormat.format(AppConstants.URL_TERMS, A2MContentLib.instance().getCustomerCode()));
                break;
            case 8:
                startWebFragment(getString(R.string.title_section7), MessageFormat.format(AppConstants.URL_IMPRESSUM, A2MContentLib.instance().getCustomerCode()));
                break;
            case 9:
                startVirtualRealityFragment();
                break;
            case 10:
                startQRCodeActivity();
                break;
        }
    }

    /**
     * Resets the action bar to standard navigation with its title hidden and the home button shown
     * and enabled.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);

            // searchButton is read again from each new inflation and given the stored visibility,
            // so a showSearchButton call made before the menu existed still takes effect.
            searchButton = menu.findItem(R.id.action_search);
            searchButton.setVisible(isSearchButtonVisibile);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns the search item's action view cast to SearchView, or null while the menu has not
     * been inflated.
     */
    public SearchView getSearchView() {
        if (searchButton != null) {
            return (SearchView) searchButton.getActionView();
        }

        return null;
    }

    public void showSearchButton(boolean visible)
    {
        isSearchButtonVisibile = visible;
        if (searchButton != null) {
            searchButton.setVisible(visible);
        }
    }

}
