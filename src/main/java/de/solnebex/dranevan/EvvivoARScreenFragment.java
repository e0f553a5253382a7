/*
 * Hosts the AR view on top of the library's base AR fragment and lays loading and scanning
 * overlays over it, which AR content or the package loader can switch on and off. Commands that
 * the standard content processing does not handle are routed by the inner processing class to the
 * start and stop methods, and every view change in those methods goes through runOnUiThread.
 * loadContentPackage sets a loading flag and shows the spinner, and onFinishLoadContentPackage
 * clears the flag and removes the overlay, so the two bracket each package load. Torch calls go
 * through the callback handed over in onArStarting and do nothing before it arrives.
 */
package de.solnebex.dranevan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.dranevan.ar.A2MArLib;
import de.dranevan.ar.ArResponse;
import de.dranevan.ar.ContentPackage;
import de.dranevan.ar.IArCallback;
import de.dranevan.ar.IArListener;
import de.dranevan.ar.IDownloadListener;
import de.dranevan.ar.mediaconnector.McResponse;
import de.dranevan.ar.evvivo.EvvivoARFragment;
import de.dranevan.content.A2MContentLib;
import de.dranevan.content.handler.CommandContentWrapper;
import de.dranevan.content.handler.IContentHandlerManager;
import de.solnebex.dranevan.utils.AlertDialogUtil;
import de.jdneuhaus.airhoists.R;

import java.io.File;

/**
 * The fragment is its own AR and download listener, since getArListener returns this, so the base
 * fragment's events arrive at the overrides below.
 */
public class EvvivoARScreenFragment extends EvvivoARFragment implements IArListener, IDownloadListener 
{
	/**
	 * These function names are compared against a command's function in processCommandContent; the
	 * download pair and the scan pair each map to a start and a stop method.
	 */
	public static final String COMMAND_ANIMATION_SCAN_START = "startScanAnimation";
	public static final String COMMAND_ANIMATION_SCAN_STOP = "stopScanAnimation";

	public static final String COMMAND_ANIMATION_DOWNLOAD_START = "startDownloadAnimation";
	public static final String COMMAND_ANIMATION_DOWNLOAD_STOP = "stopDownloadAnimation";

	/**
	 * Meta key whose value becomes the animation key, which the start methods parse as an integer.
	 */
	public static final String COMMAND_ANIMATION_PARAM_ANIMATION = "animation";
	
	private static final String LOG_TAG = "AR_FRAGMENT_EVVIVO";

    /**
     * Set by onCreateView, bound to this instance's activity.
     */
    private IContentHandlerManager contentHandlerManager;
    private StandardContentProcessing contentProcessing;

	private ViewGroup rootView = null;
	private View loadingView = null;

	private ViewGroup rootScanAnimationView = null;
	private View scanAnimationView = null;
	private ImageView scanView = null;
	private Animation scanAnimation = null;

	private View downloadAnimationView = null;

	/**
	 * Holds the number parsed by the most recent start request of either kind.
	 */
	private int currentAnimation = 0;
	
	/** Indicates whether a download/loading process is currently running.
	 * 	When this flag is reset, the overlay is removed, if visible.
	 */
    private boolean isContentPackageLoading = false;
    
    /** Indicates whether the progress bar has appeared on the screen for the first time */  
    private boolean progressStarted = false;

	private IArCallback callback = null;

	/**
	 * {@inheritDoc}
	 * initialize some data which will be used for the tracking process
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// The base class builds the view. The cast assumes its root is a ViewGroup, because
		// progress overlays are later added directly to it.
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		rootView = (ViewGroup) view;
		
		// Reset here so that a recreated view does not start with a stale loading flag.
		isContentPackageLoading = false;
		
		contentHandlerManager = A2MContentLib.instance().getContentHandlerManager();
		// onActivityResult and the save and restore methods use contentProcessing, so they depend
		// on onCreateView having run first.
		contentProcessing = new ARScreenContentProcessing(getActivity());
		
        final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        // Overlays are only added when the architect view container is found.
        rootScanAnimationView = (ViewGroup)view.findViewById(getArchitectViewId());
               
        if(rootScanAnimationView != null)
        {
	        // Inflated without a parent and then added with explicit match-parent params, so the
	        // overlay always fills the container whatever its layout root declares.
	        scanAnimationView = layoutInflater.inflate(R.layout.scanner_animation, null);
	        rootScanAnimationView.addView(scanAnimationView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	        scanAnimationView.setVisibility(View.INVISIBLE);
	        
	        downloadAnimationView = layoutInflater.inflate(R.layout.spinner_animation, null);
	        rootScanAnimationView.addView(downloadAnimationView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	        // The spinner is added after the scanner and brought to front, so it draws above the
	        // scanner line.
	        downloadAnimationView.bringToFront();
	        downloadAnimationView.setVisibility(View.INVISIBLE);
        }
                
        return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		/* activate the volume controls to adjust the media volume level */
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * The host activity forwards its results here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	    // Only the camera's request code with RESULT_OK is passed on; cancelled or other results are
	    // dropped.
	    if (requestCode == CameraIntentHelper.REQUEST_CODE)
	    {
	    	if (resultCode == Activity.RESULT_OK)
		        contentProcessing.mCameraIntentHelper.onActivityResult(requestCode, resultCode, intent);
	    }
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Lets the content processing keep its camera state across recreation.
		contentProcessing.onSaveInstanceState(outState);
	}

	/**
	 * Fragments have no onRestoreInstanceState of their own; the host activity calls this from its
	 * onRestoreInstanceState.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		contentProcessing.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		/* turn off torch if it was on and the fragment is being stopped */
		
		stopTorch();
	}
	
	private void setProgressBarColors()
	{
		final ProgressBar progressBar = (ProgressBar)getView().findViewById(R.id.acpd_progressBar);
		
		// Eight values give the x and y radius of each of the four corners, here 5 px for all of
		// them.
		float[] radius = new float[] 
		{
      		5f, 
      		5f,
      		5f, 
      		5f,
      		5f, 
      		5f,
      		5f, 
      		5f
        };
		
		// The color resources are read as text and parsed by Color.parseColor.
		String progress_color = getString(R.color.progress);
		String progress_background_color = getString(R.color.progress_background);
		
	    ShapeDrawable progress = new ShapeDrawable(new RoundRectShape(radius, null, null));
	    progress.getPaint().setColor(Color.parseColor(progress_color));

	    // Clipped horizontally from the left, so the level the ProgressBar sets reveals the fill
	    // in proportion, e.g. half the maximum shows the left half.
	    ClipDrawable pDrawable = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
	    progressBar.setProgressDrawable(pDrawable);
	    
	    ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radius, null, null));
	    background.getPaint().setColor(Color.parseColor(progress_background_color));
	    
	    progressBar.setBackgroundDrawable(background);
	}

	/**
	 * The spinner appears only when no load is already running and no progress overlay has ever
	 * been inflated; repeated calls during a load go straight to the base class.
	 */
	@Override
	public void loadContentPackage(String contentPackageKey) 
	{
		/* Do this only for the first time */
		
		if(!isContentPackageLoading)
		{
			/* The default behavior on loading screen "1" is the spinner overlay */
			
			if(loadingView == null)
		    	onRequestStartDownloadAnimation("1");
		}
		
		// Set after the check so the check sees the previous state; onFinishLoadContentPackage
		// clears it.
		isContentPackageLoading = true;
		
		super.loadContentPackage(contentPackageKey);
	}
	
	public void startTorch()
	{
		// callback stays null until onArStarting, so an early torch request is ignored.
		if(callback != null)
			callback.startTorch();
	}

	public void stopTorch()
	{
		if(callback != null)
			callback.stopTorch();
	}	
	
	@Override
	public void onArStarting(IArCallback callback) 
	{
		this.callback = callback;
	}

	@Override
	public void onPatternTrackingStart(String patternName)
	{
		Log.d(LOG_TAG, "Tracking pattern stopped: " + patternName);
	}

	@Override
	public void onPatternTrackingEnd(String patternName)
	{
		Log.d(LOG_TAG, "Tracking pattern started: " + patternName);
	}

	@Override
	public boolean onUrlTriggered(final String url) 
	{
		// The source label is "ar:" plus the package title, or "ar:undefined" without a current
		// package.
		String packageTitle = (getCurrentContentPackage() != null) ? getCurrentContentPackage().getTitle() : "undefined";
		boolean result = contentHandlerManager.handleUrlContent(url, "ar:" + packageTitle, contentProcessing);

		// If no handler accepted the URL: offline shows a dialog, online opens the URL with
		// ACTION_VIEW, and a missing target activity shows the malformed URL dialog. The returned
		// result stays false in all three cases.
		if (!result) 
		{
			if (!A2MArLib.instance().isOnline()) 
				new AlertDialogUtil(getActivity(), getString(R.string.no_internet_title), getString(R.string.no_internet_text));
			else
			{
				/* weblink has to be open in webbrowser */
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				
				try
				{
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
				}
				catch(ActivityNotFoundException e)
				{
					new AlertDialogUtil(getActivity(), getString(R.string.event_popup_malformed_url_title), getString(R.string.event_popup_malformed_url_message));
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Necessary for the download animation to be shown during the whole contentPackage retrieval
	 * Here we receive information about the progress of the contentPackage retrieval 
	 */
	@Override
	public void onProgressUpdateDownloadContentPackage(final Integer progressCurrent, final Integer progressMax) 
	{
		// Progress may be reported off the UI thread, so all view work is posted here.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				// Both views must exist in the fragment's view; otherwise the update is skipped.
				ProgressBar progressBar = (ProgressBar)getView().findViewById(R.id.acpd_progressBar);
				TextView textView = (TextView)getView().findViewById(R.id.acpd_text);

				if(progressBar != null && textView != null)
				{
					/* Make the progress bar visible when it the first time appears */
					
					if(!progressStarted)
					{
						progressBar.setVisibility(ProgressBar.VISIBLE);
						progressStarted = true;
					}
					
		        	progressBar.setMax(progressMax);
		        	progressBar.setProgress(progressCurrent);
		        	// Integer percentage, e.g. 37 of 150 gives 3700 / 150 = 24, shown as "24%".
		        	textView.setText(((progressCurrent*100)/progressMax) + "%");	

		        	/* Hide the overlay and labels if the process has completed */
		        	
		        	if(progressCurrent.equals(progressMax))
		        	{
		        		// At completion the bar is hidden and the label reset; clearing
		        		// progressStarted lets the next download show the bar again.
		        		progressBar.setVisibility(ProgressBar.GONE);
		        		textView.setText(R.string.acpd_text);
		        		
		        		progressStarted = false;
		        	}
				}
			}
		});
	}

	@Override
	public void onFinishDownloadContentPackage(McResponse response, ContentPackage contentPackage) 
	{
		/* Do nothing on this event */
	}

	@Override
	public void onFinishLoadContentPackage(ArResponse response) 
	{
		// Stops overlays only for a load started through loadContentPackage; a finish without one
		// leaves overlays untouched.
		if(isContentPackageLoading)
		{
			onRequestStopDownloadAnimation();
			isContentPackageLoading = false;
		}
	}

	/**
	 * Called when the loading of a package is requested; only logs the request
	 */
	@Override
	public void onRequestLoadContentPackage(String contentPackageKey) 
	{
		Log.d(LOG_TAG, "CVS Load Content Package started");
	}

	@Override
	public void onRequestStartDownloadAnimation(final String animationKey) 
	{
		Log.d(LOG_TAG, "CVS Download Animation started: " + animationKey);
		
		// runOnUiThread runs at once on the UI thread and queues otherwise, so in both cases these
		// stops take effect before the start runnable below.
		onRequestStopScanAnimation();
		onRequestStopDownloadAnimation();
		
		final LayoutInflater li = LayoutInflater.from(getActivity());

		getActivity().runOnUiThread
		(
        	new Runnable() 
			{
				@Override
				public void run() 
				{
					// A non-numeric or null key makes parseInt throw inside the runnable.
					currentAnimation = Integer.parseInt(animationKey);
					
					/* 0: none, 1: spinner, 2: progress bar, 3: progress text */
					switch(currentAnimation) 
					{
						case 0:
							break;
							
						case 1:	
							downloadAnimationView.setVisibility(View.VISIBLE);
							break;
							
						case 2:
							
							// loadingView keeps only the latest inflated overlay, and that is the
							// one the stop method removes.
							loadingView = li.inflate(R.layout.progressbar_animation, null);
							rootView.addView(loadingView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
							loadingView.bringToFront();
							
			        		// Must follow addView, because it looks the progress bar up through
			        		// getView.
			        		setProgressBarColors();
			        		
							break;
							
						case 3:
							
							loadingView = li.inflate(R.layout.progresstext_animation, null);
							rootView.addView(loadingView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
							loadingView.bringToFront();
							
							break;
							
						// Unknown numbers fall back to the spinner, e.g. "7".
						default:
							downloadAnimationView.setVisibility(View.VISIBLE);
					}
				}
			}
		);
	}

	@Override
	public void onRequestStopDownloadAnimation() 
	{
		Log.d(LOG_TAG, "CVS Download Animation stopped");
		
		getActivity().runOnUiThread
		(
				new Runnable() 
				{
					@Override
					public void run() 
					{
			        	downloadAnimationView.setVisibility(View.INVISIBLE);
			        	
			        	// The view is removed but the field is not cleared, so after a progress
			        	// overlay has been shown once, loadContentPackage no longer starts the
			        	// spinner.
			        	if(loadingView != null && rootView != null)
			        		rootView.removeView(loadingView);
					}
				}
		);
	}

	@Override
	public void onRequestStartScanAnimation(final String animationKey) 
	{
		Log.d(LOG_TAG, "CVS Scan Animation started: " + animationKey);
		
		onRequestStopScanAnimation();
		onRequestStopDownloadAnimation();
		
		getActivity().runOnUiThread
		(
        	new Runnable() 
			{
				@Override
				public void run() 
				{
					// Same parsing rules as the download start: a non-numeric key throws.
					currentAnimation = Integer.parseInt(animationKey);
					
					/* 0: none, 1: spinner, 2 and 3: scanner line */
					switch(currentAnimation) 
					{
						case 0: 
							break;
							
						case 1:
							downloadAnimationView.setVisibility(View.VISIBLE);
							break;
							
						case 2:
						case 3:
						{
							if(scanAnimationView != null)
							{
								scanAnimationView.setVisibility(View.VISIBLE);
								// The scanner line is looked up in the fragment's view each time
								// the scan starts.
								scanView = (ImageView) getView().findViewById(R.id.scannerLine);
								scanView.setVisibility(View.VISIBLE);
								
								// X stays fixed while Y moves from the top to the full parent
								// height. With a 5000 ms duration and reverse repeat, the line
								// sweeps down and back up, one round trip every 10 s, until it is
								// stopped.
								scanAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f);
								scanAnimation.setDuration(5000);
								scanAnimation.setRepeatCount(Animation.INFINITE);
								scanAnimation.setRepeatMode(Animation.REVERSE);
								scanAnimation.setInterpolator(new LinearInterpolator());

								scanView.startAnimation(scanAnimation);
							}
							
							break;
						}
							
						default:
							downloadAnimationView.setVisibility(View.VISIBLE);
					}
				}
			}
		);
	}

	@Override
	public void onRequestStopScanAnimation() 
	{
		Log.d(LOG_TAG, "CVS Scan Animation stopped");
		
		getActivity().runOnUiThread
		(
				new Runnable() 
				{
					@Override
					public void run() 
					{
						// The spinner is hidden as well, so a scan stop also clears a spinner
						// started by either start method.
						downloadAnimationView.setVisibility(View.INVISIBLE);
						
						if(rootScanAnimationView != null && scanAnimationView != null && scanView != null)
						{
				        	// Clearing the animation ends the sweep. The guard skips this when no
				        	// scan has started yet, since scanView is only set when a scan starts.
				        	scanView.setAnimation(null);
				        	scanView.setVisibility(View.INVISIBLE);
				        	scanAnimationView.setVisibility(View.INVISIBLE);
						}
					}
				}
		);
	}

    /**
     * Non-static, so the command branches can call the fragment's animation methods directly.
     */
    private class ARScreenContentProcessing extends StandardContentProcessing 
    {
		public ARScreenContentProcessing(final Activity callerActivity) 
        {
			super(callerActivity);
		}

		@Override
		public boolean processCommandContent(final CommandContentWrapper contentWrapper) 
        {
			/* let the content lib handle the content first */
			boolean contentWasHandled = super.processCommandContent(contentWrapper);

			/* if content has not been already handled test for customized mini content */
			if (!contentWasHandled) 
			{
				// The meta value may be missing, and a null key then reaches parseInt in the start
				// method.
				if (COMMAND_ANIMATION_SCAN_START.equals(contentWrapper.getFunction())) 
				{
					String animation = contentWrapper.getContent().getMeta().get(COMMAND_ANIMATION_PARAM_ANIMATION);
					onRequestStartScanAnimation(animation);
					return true;
				} 
				else if (COMMAND_ANIMATION_SCAN_STOP.equals(contentWrapper.getFunction())) 
				{
					onRequestStopScanAnimation();
					return true;
				} 
				else if (COMMAND_ANIMATION_DOWNLOAD_START.equals(contentWrapper.getFunction())) 
				{
					String animation = contentWrapper.getContent().getMeta().get(COMMAND_ANIMATION_PARAM_ANIMATION);
					onRequestStartDownloadAnimation(animation);
					return true;
				} 
				else if (COMMAND_ANIMATION_DOWNLOAD_STOP.equals(contentWrapper.getFunction())) 
				{
					onRequestStopDownloadAnimation();
					return true;
				} 
			}

			// Unknown functions return the base result, which is false on this path, so the caller
			// can treat the command as unhandled.
			return contentWasHandled;
		}
	}

    /* NULL IMPLEMENTATION */
    @Override
	public void onScreenshotStart() 
	{
        // do nothing
	}

	@Override
	public void onScreenshotEnd(ArResponse response, File screenshot) 
	{
		// nothing to do
	}

	/* NULL IMPLEMENTATION END */
	
    @Override
    protected IArListener getArListener() {
        // Returning this routes the AR events to this fragment's overrides.
        return this;
    }

    @Override
    public int getArchitectViewId() 
    {
        return R.id.architectView;
    }

    @Override
    protected String getContentPackageKey() 
    {
        // Supplies no key; here, keys reach the fragment only through loadContentPackage calls
        // from the host activity.
        return null;
    }

	@Override
	public int getContentViewId() 
	{
		return R.layout.fragment_ar_screen_evvivo;
	}
}
