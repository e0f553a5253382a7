package de.solnebex.dranevan;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.dranevan.ar.A2MArLib;
import de.dranevan.ar.ArResponse;
import de.dranevan.ar.ContentPackage;
import de.dranevan.ar.IA2MTask;
import de.dranevan.ar.IUpdateListener;
import de.jdneuhaus.airhoists.R;

import java.util.List;

/**
 * Hosts the AR fragment under a cover fragment that shows download and loading progress, and loads
 * a package into the AR fragment once the cover reports it downloaded.
 */
public class EvvivoARScreenActivity extends Activity implements ContentPackageLoadingFragment.OnContentPackageUpdateListener 
{
	/* View items */
	private View rootView = null;
	private ImageButton buttonBack = null;
	private ImageButton buttonArchive = null;
	private ToggleButton buttonLight = null;

	private EvvivoARScreenFragment arFragment = null;
	private ContentPackageLoadingFragment contentPackageLoadingFragment = null;

	private String currentCatalogKey = null;
	private String currentContentPackageKey = null;

	private String contentPackageKeyToLoad = null;
	private String contentPackageKeyToDownload = null;

	private IA2MTask updateContentPackagesTask = null;

	public static final String EXTRA_CATALOG_KEY = "EXTRA_CATALOG_KEY";
	public static final String EXTRA_CONTENT_PACKAGE_KEY_TO_LOAD = "EXTRA_CONTENT_PACKAGE_KEY_TO_LOAD";
	public static final String EXTRA_CONTENT_PACKAGE_KEY_TO_DOWNLOAD = "EXTRA_CONTENT_PACKAGE_KEY_TO_DOWNLOAD";

	/**
	 * A marker for the first start cycle of this screen.
	 * This makes it possible to differentiate between the begin and the return from background.
	 */
	private boolean isFirstStartOfScreen = true;

	/**
	 * Fragments are created and extras read here, but loading starts only at the first global
	 * layout, when the fragment views exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ar_screen_evvivo);

		/* Root view post listener for initial setup */
		
		rootView = findViewById(android.R.id.content);
		// The listener removes itself on its first call; isFirstStartOfScreen also keeps a later
		// layout from starting the load a second time.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener
		(
				new ViewTreeObserver.OnGlobalLayoutListener() 
				{
					@Override
					public void onGlobalLayout() 
					{
						rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						
						/* Only do this on the first appearance of this screen */
						
						if(isFirstStartOfScreen)
						{
							isFirstStartOfScreen = false;
							
							// Reads the fields rather than the intent; they are filled further
							// down in onCreate, which has finished before the first layout pass
							// runs.
							initContentPackageLoading(contentPackageKeyToLoad, contentPackageKeyToDownload);
						}
					}
				}
		);
		
		arFragment = new EvvivoARScreenFragment();
		contentPackageLoadingFragment = new ContentPackageLoadingFragment();
		
		currentCatalogKey = getIntent().getStringExtra(EXTRA_CATALOG_KEY);
		contentPackageKeyToLoad = getIntent().getStringExtra(EXTRA_CONTENT_PACKAGE_KEY_TO_LOAD);
		contentPackageKeyToDownload = getIntent().getStringExtra(EXTRA_CONTENT_PACKAGE_KEY_TO_DOWNLOAD);
		
		isFirstStartOfScreen = true;

		initLayout();
	}

	private void initLayout()
	{
		buttonBack = (ImageButton) findViewById(R.id.ar_back);
		buttonArchive = (ImageButton) findViewById(R.id.ar_archive);
		buttonLight = (ToggleButton) findViewById(R.id.ar_light);

		final TextView text_app_name = (TextView) findViewById(R.id.ar_title);
		text_app_name.setTypeface(AppConstants.getTypefaceRegular());

		// The loading fragment takes the catalog key from its arguments, so setArguments has to
		// come before the commit below.
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATALOG_KEY, currentCatalogKey);
		contentPackageLoadingFragment.setArguments(bundle);

		/* Initialize the fragments */
		
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.mainFragment, arFragment);
		transaction.replace(R.id.coverFragment, contentPackageLoadingFragment);
		transaction.commit();
	}

	/**
	 * A key to download takes precedence over a key to load. With neither, the whole catalog is
	 * updated and its first package goes to the loading fragment. Only that last branch stores a
	 * task for onDestroy to cancel.
	 */
	private void initContentPackageLoading(final String contentPackageKeyToLoad, final String contentPackageKeyToDownload)
	{
		/* Execute pending transactions because the fragments may be not visible yet */
		
		getFragmentManager().executePendingTransactions();

		if(contentPackageKeyToDownload != null)
		{
			/* Trigger the download of the passed content package */
			
			contentPackageLoadingFragment.updateContentPackage(contentPackageKeyToDownload);
		}
		else if(contentPackageKeyToLoad != null)
		{
			/* Start the loading of the passed content package */
			
			currentContentPackageKey = contentPackageKeyToLoad;
			// Loaded straight into the AR fragment, with no download step through the cover.
			arFragment.loadContentPackage(contentPackageKeyToLoad);
		}
		else
		{
			/* If no content package key was specified, update/download all content packages for this catalog */
			
			updateContentPackagesTask = A2MArLib.instance().getContentPackageManager().updateContentPackagesByCatalog(currentCatalogKey, new IUpdateListener()
			{
				@Override
				public void onProgressUpdate(Integer progressCurrent, Integer progressTotal)
				{
					/* Not used by now */
				}

				// Runs whatever the response or updated flag says, so it reads the stored list
				// even after a failed update. A null or empty list loads nothing and leaves the
				// cover as it is.
				@Override
				public void onFinishUpdate(ArResponse response, boolean updated)
				{
					/* After the update has finished, get list of content packages for this catalog again */

					List<ContentPackage> contentPackagesOfCatalog = A2MArLib.instance().getContentPackageManager().getContentPackagesByCatalog(currentCatalogKey);

					/* If there are content packages defined for this catalog, just load the first one */
					/* This will start the ContentPackageLoadingFragment to display the download/loading process */ 

					if(contentPackagesOfCatalog != null && contentPackagesOfCatalog.size() > 0)
						contentPackageLoadingFragment.updateContentPackage(contentPackagesOfCatalog.get(0).getContentPackageKey());
				}
			});
		}
	}

	/**
	 * Only the toggle's checked state is reset here; the torch itself is switched off by the AR
	 * fragment's own onStop.
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		if(buttonLight != null)
			if(buttonLight.isChecked())
				buttonLight.setChecked(false);

	}
	
	/**
	 * updateContentPackagesTask stays null unless the catalog update branch ran.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		/* If the updater task is still running, stop it */
		
		if(updateContentPackagesTask != null && !updateContentPackagesTask.isCancelled())
			updateContentPackagesTask.cancel();
	}

	public void onTorchButtonClick(View view) 
	{
		if (buttonLight.isChecked())
			arFragment.startTorch();
		else
			arFragment.stopTorch();
	}

	@Override
	public void onBackPressed()
	{
		// Repeated presses while finishing are ignored, so the transition is not requested twice.
		if (isFinishing()) 
			return;
		
		super.onBackPressed();
		
		// Must follow the finish so that the slide plays for this exit instead of the default
		// animation.
		overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
	}

	public void onBackButtonClick(View view) 
	{
		if (isFinishing()) 
			return;
		
		finish();
		
		overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
	}

	/** Handler for button push : Open the archive screen */
	public void onArchiveButtonClick(View v) 
	{
		startActivity(new Intent(this, ArchiveScreenActivity.class));
		overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
	}
	
	/**
	 * Every result is forwarded; the fragment decides which request codes it handles.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		arFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Forwarded as in MainActivity, for the camera request of a photo e-mail content.
		UserPermissionsManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Written into the activity's bundle so that onRestoreInstanceState can hand the same
		// bundle back; the fragment's restore method is not a framework callback.
		arFragment.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		arFragment.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * An unknown key yields a null package and is ignored, leaving currentContentPackageKey
	 * unchanged. Only packages whose tech type is "evvivo" are loaded here.
	 */
	@Override
	public void onContentPackageUpdated(String contentPackageKey)
	{
		/* This method will be triggered when the content package has finished downloading */
		
		ContentPackage currentContentPackage = A2MArLib.instance().getContentPackageManager().getContentPackage(contentPackageKey);

		if(currentContentPackage != null)
		{
			currentContentPackageKey = contentPackageKey;

			/* Handle the loading of the content package accordingly for the used AR type */

			if("evvivo".equals(currentContentPackage.getTechType()))
			{
				arFragment.loadContentPackage(contentPackageKey);
			}
		}
	}
}
