/*
 * Hosts a web view for the one WebContentWrapper in the fragment arguments. It turns on
 * JavaScript, DOM storage and wide-viewport zoom, and loads the content URL when online. For
 * "web.map.position" content it first waits for a device location and appends it to the URL as
 * latitude and longitude query parameters. A bottom navigation bar slides away on a downward
 * scroll and comes back on an upward scroll, and stays hidden for single-link content. Every link
 * the page follows passes through ContentWebViewClient to the content handler manager, together
 * with a WebStandardContentProcessing bound to this web view. The lifecycle callbacks pause,
 * resume and destroy the web view and stop page audio.
 */
package de.solnebex.dranevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.dranevan.ar.A2MArLib;
import de.dranevan.ar.AudioPlayerManager;
import de.dranevan.content.A2MContentLib;
import de.dranevan.content.handler.IContentHandlerManager;
import de.dranevan.content.handler.WebContentWrapper;
import de.solnebex.dranevan.utils.AlertDialogUtil;
import de.solnebex.dranevan.utils.LocationProvider;
import de.jdneuhaus.airhoists.R;

public class WebContentFragment extends Fragment {
	protected final static String LOG_TAG = "WEB_CONTENT";
	public final static String EXTRA_CONTENT = "EXTRA_CONTENT";
	/**
	 * Content of this type triggers a location lookup before its URL is loaded.
	 */
	public final static String TYPE_POSITION = "web.map.position";

	/**
	 * Set by each onCreateView; URL interception uses this fragment's own ones.
	 */
	private IContentHandlerManager contentHandlerManager;
	private StandardContentProcessing contentProcessing;

	protected WebContentWrapper contentWrapper = null;
	/**
	 * When true, the navigation bar is hidden and scroll events do not animate it. The
	 * processing's loadUrl override updates the flag for each content it loads.
	 */
	protected boolean isSingleLinkContent = false;

	protected ObservableVideoEnabledWebView webView = null;
	protected VideoEnabledWebChromeClient webChromeClient = null;
	protected TextView title = null;
	protected ProgressBar loadAnimationView = null;

	// positioning of navigation bar
	protected RelativeLayout webNavigation = null;
	protected ImageButton buttonWebBack = null;
	protected ImageButton buttonWebForward = null;
	protected ImageButton buttonWebReload = null;
	protected ImageButton buttonWebStop = null;

	/**
	 * True while the bar is sliding out or hidden, so a run of downward scroll events starts the
	 * animation only once. The next upward event resets it.
	 */
	private boolean scrollingAnimated = false;
	private LocationListener locationListener = null;
	private LocationProvider locationProvider = null;


	@SuppressWarnings({"deprecation"})
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		contentWrapper = (WebContentWrapper) arguments.getSerializable(WebContentActivity.EXTRA_CONTENT);
		isSingleLinkContent = contentWrapper.isSingleLink();

		View view = inflater.inflate(R.layout.fragment_content_web, container, false);

		ViewGroup root = (ViewGroup) view.findViewById(R.id.acw_webview).getRootView();
		AppConstants.setAppFont(root);

		webNavigation = (RelativeLayout) view.findViewById(R.id.nav);
        if (isSingleLinkContent) {
            webNavigation.setVisibility(View.GONE);
        }

		buttonWebBack = (ImageButton) view.findViewById(R.id.nav_back);
		// Back and forward start disabled and dimmed, and onPageFinished enables them from the web
		// view's history.
		enableImageButton(buttonWebBack, false);
		buttonWebBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebContentFragment.this.onWebBackButtonClick(v);
			}
		});

		buttonWebForward = (ImageButton) view.findViewById(R.id.nav_forward);
		enableImageButton(buttonWebForward, false);
		buttonWebForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebContentFragment.this.onWebForwardButtonClick(v);
			}
		});

		buttonWebReload = (ImageButton) view.findViewById(R.id.nav_reload);
		buttonWebReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebContentFragment.this.onWebReloadButtonClick(v);
			}
		});

		buttonWebStop = (ImageButton) view.findViewById(R.id.nav_stop);
		buttonWebStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebContentFragment.this.onWebStopButtonClick(v);
			}
		});

		webView = (ObservableVideoEnabledWebView) view.findViewById(R.id.acw_webview);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		// Pinch zoom works, but no on-screen zoom controls are shown.
		settings.setBuiltInZoomControls(false);

		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		webView.setWebViewClient(new ContentWebViewClient());
		RelativeLayout pageLayout = (RelativeLayout) view.findViewById(R.id.acw_page);
		LinearLayout fullscreenLayout = (LinearLayout) view.findViewById(R.id.acw_video_fullscreen);

		// The chrome client gets both the normal page layout and the fullscreen video layout. Its
		// onBackPressed result decides whether the activity finishes.
		webChromeClient = new VideoEnabledWebChromeClient(pageLayout, fullscreenLayout, null, webView);
		webView.setWebChromeClient(webChromeClient);

		webView.setOnScrollChangeListener(new ObservableVideoEnabledWebView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(ObservableVideoEnabledWebView v, int x, int y, int oldX, int oldY) {
				if (!isSingleLinkContent) {
					// A larger y means the content moved up, that is, the user scrolled down.
					if (y > oldY) { // down
						if (!scrollingAnimated) {
							Animation.AnimationListener animationListener = new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {}

								@Override
								public void onAnimationRepeat(Animation animation) {}

								@Override
								public void onAnimationEnd(Animation animation) {
									webNavigation.setVisibility(View.GONE);
								}
							};

							// Slides the bar 500 pixels down over 1000 ms. fillAfter holds it at
							// the end position until onAnimationEnd sets it to GONE.
							TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 500);
							anim.setFillAfter(true);
							anim.setDuration(1000);
							anim.setAnimationListener(animationListener);
							webNavigation.startAnimation(anim);
							scrollingAnimated = true;
						}
					} else { // up
						webNavigation.setVisibility(View.VISIBLE);
						// clearAnimation drops the fillAfter offset, so the bar shows at its
						// layout position again, even in the middle of a slide.
						webNavigation.clearAnimation();
						scrollingAnimated = false;
					}
				}
			}
		});

		loadAnimationView = (ProgressBar) view.findViewById(R.id.spinnerIndicatorWeb);

		// Offline, nothing is loaded here, and onStart then swaps the web view for the no-internet
		// view.
		if (A2MArLib.instance().isOnline()) {
			if (TYPE_POSITION.equals(contentWrapper.getType())) {
				tryToFindLocation(contentWrapper.getUrl());
			} else {
				webView.loadUrl(contentWrapper.getUrl());
			}
		}
		
		contentHandlerManager = A2MContentLib.instance().getContentHandlerManager();
		// Built after the first load. The anonymous override keeps the navigation bar in step with
		// the single-link flag of each content loaded later, before the superclass decides where
		// that content is loaded.
		contentProcessing = new WebStandardContentProcessing(getActivity(), webView) {
			@Override
			protected boolean loadUrl(WebContentWrapper contentWrapper) {
				isSingleLinkContent = contentWrapper.isSingleLink();
                if (isSingleLinkContent) {
                    webNavigation.setVisibility(View.GONE);
                } else {
                    webNavigation.setVisibility(View.VISIBLE);
                }
				return super.loadUrl(contentWrapper);
			}
		};

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		if (!A2MArLib.instance().isOnline()) {
			webView.setVisibility(View.GONE);
			getView().findViewById(R.id.no_internet).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroy() {
		// Sound started from the page through the player manager is stopped before the web view
		// that it is tied to is destroyed.
		AudioPlayerManager.getInstance(getActivity(), webView).stopSound(null);
		// A listener exists only after tryToFindLocation, that is, only for position content.
		if (locationListener != null) {
			LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeUpdates(locationListener);
		}
		webView.setVisibility(View.GONE);
		webView.removeAllViews();
		// After destroy the web view must not be used, so nothing in this fragment may touch it
		// once onDestroy has run.
		webView.destroy();
		super.onDestroy();
	}
	
	/**
	 * The activity finishes only when this returns false.
	 */
	public boolean onBackPressed() {
		return webChromeClient.onBackPressed();
	}


	private void tryToFindLocation(final String url) {
		Log.d(LOG_TAG, "Requesting location update.");

		// The provider starts requesting on onResume. The first fix pauses it again in
		// onLocationChanged, so the page is loaded with at most one location per request.
		locationListener = createLocationListener(url);
		locationProvider = new LocationProvider(getActivity(), locationListener);
		locationProvider.onResume();
	}

	private LocationListener createLocationListener(final String url) {
		return new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}

			@Override
			public void onProviderEnabled(String provider) {}

			@Override
			public void onProviderDisabled(String provider) {
				// Simple fallback by just loading the page.
				WebContentFragment.this.webView.loadUrl(WebContentFragment.this.contentWrapper.getUrl());
			}

			@Override
			public void onLocationChanged(Location location) {
				locationProvider.onPause();

				// Add location to existing query parameters.
				String[] splittedUrl = url.split("\\?");
				String newUrl = splittedUrl[0] + "?latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude();
				if (splittedUrl.length > 1) {
					String[] queryParameters = splittedUrl[1].split("&");
					for (String parameter : queryParameters) {
						if (parameter.startsWith("latitude=") || parameter.startsWith("longitude=")) {
							continue;
						}
						newUrl += "&" + parameter;
					}
				}
				Log.d(LOG_TAG, "Load url with updated location: " + newUrl);

				// Cancels any load still running, such as the plain URL loaded by the
				// provider-disabled fallback.
				webView.stopLoading();
				webView.loadUrl(newUrl);
			}
		};
	}

	@Override
	public void onPause() {
		super.onPause();
		webChromeClient.onPause();
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	public void onWebBackButtonClick(View view) {
		if (webView.canGoBack()) {
			AudioPlayerManager.getInstance(getActivity(), webView).stopSound(null);
			webView.goBack();
		}
	}

	public void onWebForwardButtonClick(View view) {
		if (webView.canGoForward()) {
			AudioPlayerManager.getInstance(getActivity(), webView).stopSound(null);
			webView.goForward();
		}
	}

	public void onWebReloadButtonClick(View view) {
		AudioPlayerManager.getInstance(getActivity(), webView).stopSound(null);
		webView.reload();
	}

	public void onWebStopButtonClick(View view) {
		AudioPlayerManager.getInstance(getActivity(), webView).stopSound(null);
		webView.stopLoading();
	}

	/**
	 * Disabled buttons are dimmed to alpha 120 out of 255 and enabled ones are fully opaque. The
	 * image button must have a drawable.
	 */
	private void enableImageButton(ImageButton button, boolean enable) {
		if (enable) {
			button.setEnabled(true);
			button.getDrawable().setAlpha(255);
		} else {
			button.setEnabled(false);
			button.getDrawable().setAlpha(120);
		}
	}
	
	
	protected class ContentWebViewClient extends WebViewClient {
		private boolean pageIsLoading;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(LOG_TAG, "onPageStarted");
			pageIsLoading = true;

			if (WebContentFragment.this.loadAnimationView != null) {
				WebContentFragment.this.loadAnimationView.setVisibility(View.VISIBLE);
			}
			// Stop is usable only while a page is loading, and onPageFinished disables it again.
			enableImageButton(WebContentFragment.this.buttonWebStop, true);

			// resumeTimers resumes the JavaScript timers of every web view in the process, not
			// just this one.
			view.resumeTimers();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(LOG_TAG, "onPageFinished");
			pageIsLoading = false;

			if (WebContentFragment.this.loadAnimationView != null) {
				WebContentFragment.this.loadAnimationView.setVisibility(View.INVISIBLE);
			}
			enableImageButton(WebContentFragment.this.buttonWebStop, false);

			// The back and forward states are refreshed after each finished page, because history
			// only changes with navigation.
			enableImageButton(WebContentFragment.this.buttonWebBack, webView.canGoBack());
			enableImageButton(WebContentFragment.this.buttonWebForward, webView.canGoForward());

			view.resumeTimers();
			super.onPageFinished(view, url);
		}

		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The content handler manager gets the URL first. Only when it declines is the URL
			// loaded here, and only when online; either way the web view loads nothing itself.
			boolean handled = contentHandlerManager.handleUrlContent(url, "app:webview", contentProcessing);
						
			if (!handled) {
				if (!A2MArLib.instance().isOnline()) {
					// Offline, the user gets the no-internet title and text, and the URL is
					// dropped.
					new AlertDialogUtil(
							getActivity(),
							getString(R.string.no_internet_title),
							getString(R.string.no_internet_text));
				} else {
					view.loadUrl(url);
				}
			}
			
			return true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The photo of a photo e-mail content goes to the content processing that took it.
		if (requestCode == CameraIntentHelper.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			contentProcessing.mCameraIntentHelper.onActivityResult(requestCode, resultCode, data);
		}
		// For the location settings request, cancelling loads the page without a location, and
		// confirming makes the provider request again. Other result codes do nothing.
		if (requestCode == LocationProvider.REQUEST_CODE_LOCATION_SETTINGS && locationProvider != null) {
			switch (resultCode) {
				case Activity.RESULT_CANCELED:
					webView.loadUrl(contentWrapper.getUrl());
					break;
				case Activity.RESULT_OK:
					locationProvider.onResume();
					break;
			}
		}
	}
}
