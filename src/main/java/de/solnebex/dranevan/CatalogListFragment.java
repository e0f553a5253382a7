/*
 * Shows the catalogs held by the catalog manager in a list and refreshes them each time the
 * fragment's activity is created. onCreateView gets the manager, and onActivityCreated installs an
 * empty adapter, shows a spinner that cannot be cancelled and starts an update of all catalogs.
 * When the update finishes, the adapter is refilled from the manager's current catalog list and
 * the spinner is dismissed; onDestroy cancels the update if it is still running. A click on a row
 * either stores the catalog key and opens the home screen, or opens the AR screen and notifies an
 * optional activity callback.
 */
package de.solnebex.dranevan;

import android.app.Activity;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.dranevan.ar.A2MArLib;
import de.dranevan.ar.ArResponse;
import de.dranevan.ar.Catalog;
import de.dranevan.ar.IA2MTask;
import de.dranevan.ar.ICatalogManager;
import de.dranevan.ar.IUpdateListener;
import de.jdneuhaus.airhoists.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the catalogs known to the catalog manager, refreshing them when the fragment is shown.
 */
public class CatalogListFragment extends ListFragment {

	// task updating the list of catalogs
	private IA2MTask updateAllCatalogsTask = null;
	/**
	 * Created empty in onActivityCreated; its list is replaced when the catalog update finishes.
	 */
	private CatalogListAdapter catalogListAdapter = null;
	private ICatalogManager catalogManager = null;

	/**
	 * Stays null unless the attached activity implements OnCatalogSelectedListener.
	 */
	private OnCatalogSelectedListener mCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Must be set here because onActivityCreated, which the lifecycle calls after
		// onCreateView, uses the manager at once.
		catalogManager = A2MArLib.instance().getCatalogManager();

		return inflater.inflate(R.layout.fragment_catalog_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Starts with an empty but non-null list, so getCount returns 0 rather than throwing until
		// the update delivers catalogs.
		catalogListAdapter = new CatalogListAdapter(getActivity(), R.layout.row_catalog_list, new ArrayList<Catalog>());
		setListAdapter(catalogListAdapter);

		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(getString(R.string.catalog_main_list));
		progressDialog.setMessage(getString(R.string.contentpackage_list_loading));
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		// Not cancellable, so the spinner blocks the screen until onFinishUpdate dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();

		// The task is kept so that onDestroy can cancel an update that is still running.
		updateAllCatalogsTask = catalogManager.updateAllCatalogs(new IUpdateListener() {

			@Override
			public void onProgressUpdate(Integer progress, Integer indeterminate) {
			}

			@Override
			public void onFinishUpdate(ArResponse result, boolean successful) {

				// Clearing the reference marks the update as done, so onDestroy has nothing to
				// cancel.
				updateAllCatalogsTask = null;

				// just get fresh list content from fetch
				List<Catalog> catalogs = catalogManager.getAllCatalogs();
				// The list is reloaded whether or not the update succeeded, so a failed update
				// still shows whatever catalogs the manager already holds.
				catalogListAdapter.setCatalogList(catalogs);
				catalogListAdapter.notifyDataSetChanged();

				progressDialog.dismiss();
			}
		});
	}

	@Override
	public void onDestroy() {

		// Only a task that is still pending and not yet cancelled is cancelled.
		if (updateAllCatalogsTask != null && !updateAllCatalogsTask.isCancelled()) {
			updateAllCatalogsTask.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Inside the entry screen a click stores the selected catalog as the user's catalog and opens
	 * the main screen; elsewhere it opens the AR screen for the selected catalog.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Positions index the adapter's list directly, because getItemId returns the position.
		Catalog catalog = (Catalog) getListAdapter().getItem(position);

		if (getActivity() instanceof EntryActivity) {
			// The chosen key is saved before leaving the screen, so the main screen can read it.
			UserSettingsManager.getInstance(getActivity()).setCatalogKey(catalog.getCatalogKey());
			startMainScreen();
		} else {
			startARScreen(catalog.getCatalogKey());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// the callback is optional, only used if the activity implements it
		if (activity instanceof OnCatalogSelectedListener) {
			mCallback = (OnCatalogSelectedListener) activity;
		}
	}

	// Notified with the catalog key when a catalog is opened in the AR screen
	public interface OnCatalogSelectedListener {
		public void onCatalogSelected(String catalogKey);
	}

	private void startARScreen(String catalogKey) {

		// assume default catalog_key if no parameter given
		String arCatalogKey = catalogKey == null ? AppConstants.AR_CATALOG_KEY : catalogKey;

		Intent arScreenIntent = new Intent(getActivity(), EvvivoARScreenActivity.class);
		arScreenIntent.putExtra("EXTRA_CATALOG_KEY", arCatalogKey);

		startActivityForResult(arScreenIntent, MainActivity.REQUEST_CODE_AR_SCREEN);
		getActivity().overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);

		// The callback receives the key as given, which may be null, not the fallback key sent to
		// the AR screen.
		if (mCallback != null) {
			mCallback.onCatalogSelected(catalogKey);
		}
	}

	private void startMainScreen() {

		// Requires the hosting activity to be a MainActivity; any other activity makes this cast
		// throw ClassCastException.
		MainActivity main = (MainActivity) getActivity();
		main.startHomeScreen();
	}

	/**
	 * Plain list adapter over Catalog objects; its list is swapped through setCatalogList.
	 */
	private class CatalogListAdapter extends BaseAdapter {

		private Context context = null;
		private List<Catalog> catalogList = null;

		private int resource;

		public CatalogListAdapter(Context context, int resource, List<Catalog> catalogList) {

			this.context = context;
			this.resource = resource;

			this.catalogList = catalogList;
		}

		@Override
		public int getCount() {
			return catalogList.size();
		}

		@Override
		public Catalog getItem(int position) {
			return catalogList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position itself.
			return position;
		}

		/**
		 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to
		 * redraw.
		 */
		public void setCatalogList(List<Catalog> catalogList) {
			this.catalogList = catalogList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a fresh row on every call and ignores convertView; passing parent with
			// attach set to false applies the row's layout params without adding it.
			View row = inflater.inflate(resource, parent, false);

			TextView label = (TextView) row.findViewById(R.id.label);

			ImageView icon = (ImageView) row.findViewById(android.support.v4.R.id.icon);

			Catalog item = getItem(position);

			label.setText(item.getTitle());
			// Picasso loads the cover asynchronously, shows the placeholder until then, and scales
			// the image to fill the icon with a centre crop.
			Picasso.with(context).load(item.getCoverUrl()).placeholder(R.drawable.coverselector_cover_placeholder)
					.fit().centerCrop().into(icon);

			return row;
		}
	}
}
