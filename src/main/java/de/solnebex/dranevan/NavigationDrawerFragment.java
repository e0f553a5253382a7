/*
 * Builds a drawer list of ten titled entries; an entry's list position is the index passed to the
 * hosting activity. The activity becomes the callback in onAttach and must call setUp with its
 * drawer layout before the drawer can open or close; setUp also selects the starting entry. Each
 * selection, whether from a tap or from setUp, marks the row, closes the drawer and calls the
 * activity back. Opening and closing the drawer invalidate the activity's options menu, and the
 * home button toggles the drawer through onOptionsItemSelected.
 */
package de.solnebex.dranevan;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.jdneuhaus.airhoists.R;

/**
 * The navigation drawer of MainActivity: a list of the ten entries in the order of
 * MainActivity.onNavigationDrawerItemSelected. A tap selects the entry, closes the drawer and calls
 * back; the toolbar's home button opens and closes the drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * The hosting activity, set in onAttach and cleared in onDetach, so a detached fragment sends
     * no selections.
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Null until setUp runs. selectItem, isDrawerOpen and onOptionsItemSelected each check it, so
     * they leave the drawer alone before then.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    /**
     * The fragment's own view inside the drawer layout, found by the id passed to setUp; the
     * drawer layout opens and closes by this view.
     */
    private View mFragmentContainerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home button reaches this fragment through onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // Each array index equals the position given to onNavigationDrawerItemSelected, so adding
        // or reordering titles shifts the entries MainActivity receives. The activated item layout
        // highlights the checked row.
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, android.R.id.text1,
                new String[]{
                        getString(R.string.title_section1),
                        getString(R.string.title_section2),
                        getString(R.string.title_section3),
                        getString(R.string.title_section4),
                        getString(R.string.title_section5),
                        getString(R.string.title_section6),
                        getString(R.string.title_section6b),
                        getString(R.string.title_section7),
                        getString(R.string.title_vr),
                        getString(R.string.title_qrcode),
                }));
        return mDrawerListView;
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     * It selects the given entry, which shows its screen.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     * @param selectedItem The entry to select.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, int selectedItem) {
        // Requires the fragment to be attached and the activity's content view to contain the
        // given id.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // The activity decides on its menu by isDrawerOpen, so it is rebuilt on every open and close.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getActivity().invalidateOptionsMenu();
            }
        });

        // Selecting here also reports the entry through the callback, so the activity shows its
        // starting screen during setUp.
        selectItem(selectedItem);
    }

    private void selectItem(int position) {
        // Each step is guarded because selectItem can run before the list view exists, before
        // setUp, or while detached.
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement
        // NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer and consumes the event. Before setUp, or for any
        // other item, the event goes to the default handling.
        if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
            if (isDrawerOpen()) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            } else {
                mDrawerLayout.openDrawer(mFragmentContainerView);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
