/*
 * Turns content items handed over by the content library into actions on one Activity. Each
 * process method gets a typed wrapper, launches a matching activity, intent, chooser or dialog,
 * and returns whether it consumed the item. Items that first need server data (an item with no
 * type, or a collection) go through the content manager asynchronously behind a progress dialog,
 * whose cancel button stops the task held in requestContentTask. The listener callbacks then
 * either dispatch through the handler manager or build a collection dialog, and storeContent
 * follows the same pattern for downloads with its own task and progress bar. The photo-email flow
 * spans a permission request, a camera intent and an email composer started from the camera helper
 * callback, with the wrapper kept in a field and in saved instance state in between.
 */
package de.solnebex.dranevan;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.widget.Toast;

import de.dranevan.ar.A2MArLib;
import de.dranevan.content.A2MContentLib;
import de.dranevan.content.Content;
import de.dranevan.content.ContentResponse;
import de.dranevan.content.IA2MTask;
import de.dranevan.content.IContentManager;
import de.dranevan.content.IContentProcessing;
import de.dranevan.content.IRequestListener;
import de.dranevan.content.IUpdateListener;
import de.dranevan.content.handler.BaseContentWrapper;
import de.dranevan.content.handler.CalendarContentWrapper;
import de.dranevan.content.handler.CallContentWrapper;
import de.dranevan.content.handler.CollectionHandler;
import de.dranevan.content.handler.CollectionWrapper;
import de.dranevan.content.handler.CommandContentWrapper;
import de.dranevan.content.handler.EmailContentWrapper;
import de.dranevan.content.handler.IContentHandlerManager;
import de.dranevan.content.handler.MediaContentWrapper;
import de.dranevan.content.handler.PhotoEmailContentWrapper;
import de.dranevan.content.handler.PositionContentWrapper;
import de.dranevan.content.handler.RecipeContentWrapper;
import de.dranevan.content.handler.ShareContentWrapper;
import de.dranevan.content.handler.TagContentWrapper;
import de.dranevan.content.handler.VrImageContentWrapper;
import de.dranevan.content.handler.VrVideoContentWrapper;
import de.dranevan.content.handler.VrVideoPitchContentWrapper;
import de.dranevan.content.handler.WebContentWrapper;
import de.solnebex.dranevan.utils.AlertDialogUtil;
import de.jdneuhaus.airhoists.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


/**
 * Default content processor; each instance is bound to the Activity given to its constructor, and
 * every intent, dialog and toast uses that Activity.
 */
public class StandardContentProcessing implements IContentProcessing {

	/**
	 * Host Activity used as context everywhere; it is also checked by type to set the scanner flag
	 * and the camera hand-off.
	 */
	protected Activity activity = null;

	/**
	 * Library content manager used to request, look up and store content; taken from the library
	 * singleton in the constructor.
	 */
	protected IContentManager contentManager = null;

	/**
	 * Dispatches a freshly fetched item to its handler, with this processor passed back as the
	 * target.
	 */
	protected IContentHandlerManager contentHandlerManager = null;

	/**
	 * Latest request task. The loading dialog's cancel button cancels whatever this holds when
	 * clicked, so processCollection reassigns it when its second request starts.
	 */
	protected IA2MTask requestContentTask = null;

	/**
	 * Running download started by storeContent, cancelled by the store dialog's cancel button.
	 */
	protected IA2MTask storeContentTask = null;

	/**
	 * Headroom added to the progress bar maximum while the download size is unknown; fixed at ten
	 * times the first non-zero progress and reset to zero at the start of each store.
	 */
	private int maxProgress = 0;

    /**
     * Photo-email item in progress; set before the permission request and read in onPhotoUriFound
     * after the camera returns, which is why it is also saved and restored with the instance
     * state.
     */
    protected PhotoEmailContentWrapper photoEmailContentWrapper = null;


	/**
	 * Sets up the library managers and the camera helper at once, so mCameraIntentHelper is
	 * non-null for the whole life of the instance and the state methods can call it directly.
	 */
	public StandardContentProcessing(Activity activity) {
		super();
		this.activity = activity;

		contentManager = A2MContentLib.instance().getContentManager();
		contentHandlerManager = A2MContentLib.instance().getContentHandlerManager();
		setupCameraIntentHelper();
	}

	/**
	 * Helper implementation of Camera intents. Manages full life cycle of camera intents per instance.
	 */
    CameraIntentHelper mCameraIntentHelper;

    /**
     * Setup the CameraIntentHelper to take photos and fire intent with it's Uri
     */
    private void setupCameraIntentHelper() {
        // Every callback works on the host Activity; all failure cases end in a long toast, and
        // only a found photo continues the flow.
        mCameraIntentHelper = new CameraIntentHelper (activity, new CameraIntentHelperCallback() {
            // Opens the stored email URL with ACTION_VIEW and attaches the photo as EXTRA_STREAM;
            // relies on photoEmailContentWrapper having been set by processPhotoEmailContent or
            // restored from saved state.
            @Override
            public void onPhotoUriFound (final Date dateCameraIntentStarted, final Uri photoUri, final int rotateXDegrees) {
                // open the email composer and attach the photo found using the Uri
                final Intent sendIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(photoEmailContentWrapper.getUrl()));
                // add attachment based on photoUri
                sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                activity.startActivity(sendIntent);
				activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
            }

            @Override
            public void deletePhotoWithUri(final Uri photoUri) {
                // Removes the image behind the Uri if one exists, when the camera helper asks for
                // it.
                BitmapHelper.deleteImageWithUriIfExists(photoUri, activity);
            }

            @Override
            public void onSdCardNotMounted() {
                Toast.makeText(activity.getApplicationContext(),
                        activity.getString(R.string.error_sd_card_not_mounted),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCanceled() {
                Toast.makeText(activity.getApplicationContext(),
                        activity.getString(R.string.warning_camera_intent_canceled),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCouldNotTakePhoto() {
                Toast.makeText(activity.getApplicationContext(),
                        activity.getString(R.string.error_could_not_take_photo),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPhotoUriNotFound() {
                Toast.makeText(activity.getApplicationContext(),
                        activity.getString(R.string.activity_camera_intent_photo_uri_not_found),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void logException(final Exception e) {
                Toast.makeText(activity.getApplicationContext(),
                        activity.getString(R.string.error_sth_went_wrong),
                        Toast.LENGTH_LONG).show();
                // String.valueOf turns a null message into the text "null", so exceptions without
                // a message still log; the tag is the anonymous callback class's name.
                Log.d(getClass().getName(), String.valueOf(e.getMessage()));
            }
        });
    }

	/**
	 * Opens the PDF viewer activity with the wrapper and the force flag; always reports the item
	 * as consumed.
	 */
	@Override
	public boolean processPdfContent(WebContentWrapper contentWrapper, boolean forceExecute) {
		final Intent intent = new Intent(activity, RemotePDFActivity.class);
		intent.putExtra("EXTRA_CONTENT", contentWrapper);
		intent.putExtra("EXTRA_FORCE_EXECUTE", forceExecute);

		// True when the launching screen is the AR scanner, so the opened screen can tell where it
		// was started from.
		intent.putExtra("CALLED_BY_SCANNER",
				activity instanceof EvvivoARScreenActivity);
		this.activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
		return true;
	}

	/**
	 * Three outcomes: offline shows a no-internet dialog and returns false; forceExternal hands
	 * the URL to any app that handles ACTION_VIEW; otherwise the in-app web screen opens through
	 * loadUrl.
	 */
	@Override
	public boolean processWebContent(WebContentWrapper contentWrapper) {
		boolean consumed = false;
		if (!A2MArLib.instance().isOnline()) {
			new AlertDialogUtil(activity, activity
					.getString(R.string.no_internet_title), activity
					.getString(R.string.no_internet_text));
		} else if (contentWrapper.isForceExternal()) {
			final Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(contentWrapper.getUrl()));
			try {
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
				consumed = true;
			} catch (ActivityNotFoundException e) {
				// No installed app could handle the URL, so it is reported as malformed and the
				// item stays unconsumed.
				new AlertDialogUtil(activity, activity
						.getString(R.string.event_popup_malformed_url_title),
						activity
								.getString(R.string.event_popup_malformed_url_message));
			}
		} else {
			consumed = loadUrl(contentWrapper);
		}

		return consumed;
	}

	/**
	 * Picks the hardware-accelerated web activity when the wrapper asks for it, otherwise the
	 * plain one, and always returns true; being protected, subclasses can change how in-app URLs
	 * open.
	 */
	protected boolean loadUrl(WebContentWrapper contentWrapper) {
		Class activityClass = contentWrapper.isEnableHardwareAcceleration() ? HAWebContentActivity.class : WebContentActivity.class;
		final Intent intent = new Intent(this.activity, activityClass);
		intent.putExtra("EXTRA_CONTENT", contentWrapper);
		intent.putExtra("CALLED_BY_SCANNER",
				activity instanceof EvvivoARScreenActivity);
		this.activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
		return true;
	}

	/**
	 * Starts the video player screen with the wrapper and the force flag; consumed
	 * unconditionally.
	 */
	@Override
	public boolean processVideoContent(MediaContentWrapper contentWrapper,
			boolean forceExecute) {
		final Intent intent = new Intent(this.activity, VideoActivity.class);
		intent.putExtra("EXTRA_FORCE_EXECUTE", forceExecute);
		intent.putExtra("EXTRA_VIDEO_CONTENT", contentWrapper);
		this.activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
		return true;
	}

	/**
	 * Audio plays in a dialog over the current screen rather than in a new activity.
	 */
	@Override
	public boolean processAudioContent(MediaContentWrapper contentWrapper,
			boolean forceExecute) {
		this.createSoundPlayerDialog(activity, contentWrapper, forceExecute)
				.show();
		return true;
	}

	/**
	 * Asks the user before anything is added to the calendar; see createAddEventDialog.
	 */
	@Override
	public boolean processCalendarContent(CalendarContentWrapper contentWrapper) {
		this.createAddEventDialog(activity, contentWrapper).show();
		return true;
	}

	/**
	 * Positions open in the same web screens as loadUrl, chosen by the same hardware-acceleration
	 * flag.
	 */
	@Override
	public boolean processPositionContent(PositionContentWrapper wrapper) {
		Class activityClass = wrapper.isEnableHardwareAcceleration() ? HAWebContentActivity.class : WebContentActivity.class;
		final Intent intent = new Intent(this.activity, activityClass);
		intent.putExtra("EXTRA_CONTENT", wrapper);
		intent.putExtra("CALLED_BY_SCANNER",
				activity instanceof EvvivoARScreenActivity);
		this.activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
		return true;
	}

	/**
	 * The wrapper's URL is opened with ACTION_VIEW, so whichever app handles that scheme composes
	 * the mail.
	 */
	@Override
	public boolean processEmailContent(EmailContentWrapper wrapper) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(wrapper.getUrl()));
		this.activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);

		return true;
	}

	/**
	 * Returns true at once; the photo and the email composer follow later through the permission
	 * listener and the camera helper callback.
	 */
	@Override
	public boolean processPhotoEmailContent(final PhotoEmailContentWrapper photoEmailContentWrapper) {
		// ask for the camera permission, then take the photo for the email composer
		this.photoEmailContentWrapper = photoEmailContentWrapper;
		// The listener receives granted, denied and blocked lists; a camera permission that is
		// only denied, not blocked, ends the flow without any message.
		UserPermissionsManager.getInstance().requestServicePermissionsFor(
				activity,
				UserPermissionsManager.SERVICE_CAMERA,
				new UserPermissionsManager.UserPermissionsManagerListener() {
					@Override
                    public void onUserPermissionsRequest(ArrayList<String> grantedPermissions, ArrayList<String> deniedPermissions, ArrayList<String> blockedPermissions) {
                        // A blocked camera permission only shows the rationale. The camera starts
                        // only if CAMERA is in the granted list and was not blocked.
                        if (blockedPermissions.contains(Manifest.permission.CAMERA)) {
							Toast.makeText(activity,
									R.string.permission_camera_rationale,
									Toast.LENGTH_LONG).show();
                        } else if (grantedPermissions.contains(Manifest.permission.CAMERA) && mCameraIntentHelper != null) {
                            // permission of camera looks good, so let's take a photo now
                            if (activity instanceof MainActivity) {
                                // MainActivity hands the camera's result back to this processing
                                ((MainActivity) activity).cameraContentProcessing = StandardContentProcessing.this;
                            }
                            mCameraIntentHelper.startCameraIntent(); // use callback of intent helper to then trigger the email composer
                        }
					}
				});

		return true;
	}

    /**
     * Must be called from the host Activity's state saving, so the camera helper's pending state
     * and the photo-email wrapper survive recreation while the camera app is in front.
     */
    protected void onSaveInstanceState(Bundle outState) {
        mCameraIntentHelper.onSaveInstanceState(outState);
        outState.putSerializable("photoEmailContent", photoEmailContentWrapper);
    }

    /**
     * Counterpart of onSaveInstanceState and reads the same "photoEmailContent" key, so both keys
     * must stay in step; expects a bundle written by that method.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mCameraIntentHelper.onRestoreInstanceState(savedInstanceState);
        photoEmailContentWrapper = (PhotoEmailContentWrapper) savedInstanceState.getSerializable("photoEmailContent");
    }

	/**
	 * Starts a call screen by opening the wrapper's tel URL with ACTION_VIEW.
	 */
	@Override
	public boolean processCallContent(CallContentWrapper wrapper) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(wrapper.getTelUrl()));
		this.activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);

		return true;
	}

	/**
	 * Builds a plain-text share of subject and text and lets the user choose the target app.
	 */
	@Override
	public boolean processShareContent(ShareContentWrapper wrapper) {

		// Text is message, blank line, URL: message M and URL U give "M\n\nU", only a URL gives
		// "U", and neither gives an empty string.
		String text = "";
		if (wrapper.getMessage() != null) {
			text = wrapper.getMessage() + "\n\n";
		}
		if (wrapper.getUrl() != null) {
			text += wrapper.getUrl();
		}

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, wrapper.getSubject());

		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		// createChooser wraps the send intent so the user picks the app, under the wrapper's
		// dialog title.
		activity.startActivity(Intent.createChooser(emailIntent, wrapper.getDialogTitle()));
		return true;
	}

	/**
	 * Shows the wrapper's tags in a simple alert dialog titled with the wrapper class name.
	 */
	@Override
	public boolean processTagContent(TagContentWrapper contentWrapper) {
		// test by showing the tags in an alert dialog
		new AlertDialogUtil(activity, "TagContentWrapper", contentWrapper.getTags());
		return true;
	}

	/**
	 * Only the functions "cataloglist" and "arscreen" are recognised; any other function returns
	 * false so the caller knows the command was not handled.
	 */
	@Override
	public boolean processCommandContent(CommandContentWrapper contentWrapper) {
		boolean consumed = false;
		if ("cataloglist".equals(contentWrapper.getFunction())) {
			this.startCatalogListScreen();
			consumed = true;
		}
		// The !consumed check keeps the two branches exclusive, so at most one screen starts.
		if (!consumed && "arscreen".equals(contentWrapper.getFunction())) {
			// The catalog is always the app's AR catalog constant; the command only chooses which
			// content package is passed on for download.
			this.startARScreen(AppConstants.AR_CATALOG_KEY, contentWrapper.getContentPackageKey());
			consumed = true;
		}
		return consumed;
	}

	/**
	 * Content without a type carries only its key, so the full item is fetched and then dispatched
	 * again through the handler manager; returns true before the request finishes.
	 */
	@Override
	public boolean processNullTypeContent(final Content content) {
		final Dialog progressDialog = createRequestContentDialog(activity);
		progressDialog.show();

		requestContentTask = contentManager.requestContent(content.getContentKey(), new IRequestListener<Content>() {
			@Override
      public void onFinishRequest(ContentResponse response, List<Content> payload) {
				// Only the first payload item is used; an error code or a null or empty payload is
				// reported as a connection failure.
				if (response.getCode() == ContentResponse.Code.OK && payload != null && payload.size() > 0) {
					Content requestedContent = payload.get(0);
					// A fetched item that still has no type cannot be dispatched, so it is
					// reported as unknown.
					if (!(requestedContent.getType() == null)) {
						// The "execute" action and a caller tagged ":requested" mark this as a
						// second dispatch of a fetched item; a caller "scanner" becomes
						// "scanner:requested".
						if(contentHandlerManager.handleContent(requestedContent, "execute", content.getCaller() + ":requested", StandardContentProcessing.this)) {
							logMessage("CONSUMED");
						} else {
							logMessage("NOT_CONSUMED");
						}
					} else {
						Toast.makeText(activity, R.string.content_unknown, Toast.LENGTH_SHORT).show();
						logMessage("NOT_CONSUMED");
					}
				} else {
					Toast.makeText(activity, R.string.connection_failed, Toast.LENGTH_SHORT).show();
					logMessage("NOT_CONSUMED");
				}
				// Reached on every path, after the result has been dispatched or reported.
				progressDialog.dismiss();
			}

			@Override
			public void onProgressRequest(Integer progress, Integer max) {

			}
		});

		return true;
	}

	/**
	 * Loads a collection up to two levels deep and shows it in a CollectionLayerDialog: the first
	 * request fetches the listed items, any that are valid collections add their keys to a second
	 * request, and the dialog opens after the last request returns. Returns true right away.
	 */
	@Override
	public boolean processCollection(final CollectionWrapper collectionWrapper) {
		// Every fetched item from both levels by content key, shared by both callbacks and handed
		// to the adapter.
		final Map<String, Content> contentsPayload = new HashMap<String, Content>();
		final List<String> secondLevelContentKeys = new ArrayList<String>();
		// Top-level key to its child keys, in the wrapper's key order; the value is null for items
		// that are not collections.
		final Map<String, List<String>> allLevelContentList = new LinkedHashMap<String, List<String>>();

		final Dialog progressDialog = createRequestContentDialog(activity);
		progressDialog.show();

		this.requestContentTask = contentManager.requestContentList(collectionWrapper.getContentKeys(), new IRequestListener<Content>() {
			@Override
			public void onFinishRequest(ContentResponse response, List<Content> payload) {
				// An error code stops everything; the dialog is dismissed here because no later
				// step will run.
				if (response.getCode() != ContentResponse.Code.OK) {
					Toast.makeText(activity, R.string.collection_layer_connection_failed, Toast.LENGTH_SHORT).show();
					logMessage("NOT_CONSUMED");
					progressDialog.dismiss();
					return;
				}

				if (payload == null || payload.size() <= 0) {
					Toast.makeText(activity, R.string.collection_layer_empty, Toast.LENGTH_SHORT).show();
					logMessage("NOT_CONSUMED");
					progressDialog.dismiss();
					return;
				}

				// Each item takes the collection's caller, so handlers started from the dialog see
				// the same origin.
				for (Content content : payload) {
					content.setCaller(collectionWrapper.getContent().getCaller());
					contentsPayload.put(content.getContentKey(), content);
				}

				List<String> contentList = null;
				// Walking the wrapper's keys rather than the payload puts entries in the order the
				// collection lists them; keys the server did not return are left out.
				for (String key : collectionWrapper.getContentKeys()) {
					Content content = contentsPayload.get(key);

					if (content != null) {
						// Reset for each key so a plain item does not take the previous
						// sub-collection's child list.
						contentList = null;
						// Only the part before the first dot counts, so a type "collection.grid"
						// is treated as "collection".
						String type = content.getType().split("\\.")[0];
						if ("collection".equals(type)) {
							CollectionHandler collectionHandler = new CollectionHandler();
							// A sub-collection that fails validation is kept as a plain entry with
							// a null child list.
							if (collectionHandler.validateContent(content, "execute")) {
								CollectionWrapper cWrapper = new CollectionWrapper(content);
								contentList = cWrapper.getContentKeys();
								secondLevelContentKeys.addAll(contentList);
							}
						}
						allLevelContentList.put(key, contentList);
					}
				}

				// No nested keys means every item is already loaded, so the dialog opens without a
				// second request.
				if (secondLevelContentKeys.size() <= 0) {
					CollectionLayerAdapter collectionLayerAdapter = new CollectionLayerAdapter(
							activity, allLevelContentList, contentsPayload,
							StandardContentProcessing.this);

					CollectionLayerDialog collectionLayerDialog = new CollectionLayerDialog(activity,
									collectionWrapper, collectionLayerAdapter);

					progressDialog.dismiss();
					collectionLayerDialog.show();
				} else {
					// Replacing requestContentTask lets the still-visible loading dialog's cancel
					// button stop this second request.
					requestContentTask = contentManager.requestContentList(secondLevelContentKeys, new IRequestListener<Content>() {
						@Override
						public void onFinishRequest(ContentResponse response, List<Content> payload) {
							if (response.getCode() != ContentResponse.Code.OK) {
								Toast.makeText(activity, R.string.collection_layer_connection_failed, Toast.LENGTH_SHORT).show();
								logMessage("NOT_CONSUMED");
								progressDialog.dismiss();
								return;
							}

							if (payload == null || payload.size() <= 0) {
								Toast.makeText(activity, R.string.collection_layer_empty, Toast.LENGTH_SHORT).show();
								logMessage("NOT_CONSUMED");
								progressDialog.dismiss();
								return;
							}

							for (Content content : payload) {
								content.setCaller(collectionWrapper.getContent().getCaller());
								contentsPayload.put(content.getContentKey(), content);
							}

							// Builds the final map: each top-level key keeps its place and gets a
							// list, empty for plain items, holding only child keys that came back.
							// Keys a and b, where b lists c and d and the server returns only c,
							// give a→[] and b→[c].
							Map<String, List<String>> cleanedAllLevelContentList = new LinkedHashMap<String, List<String>>();
							for (String key : allLevelContentList.keySet()) {
								cleanedAllLevelContentList.put(key, new ArrayList<String>());
								List<String> contentList = allLevelContentList.get(key);

								if (contentList != null) {
									for (String subKey : contentList) {
										if (contentsPayload.containsKey(subKey)) {
											cleanedAllLevelContentList.get(key).add(subKey);
										}
									}
								}
							}

							CollectionLayerAdapter collectionLayerAdapter = new CollectionLayerAdapter(
									activity, cleanedAllLevelContentList, contentsPayload,
									StandardContentProcessing.this);

							CollectionLayerDialog collectionLayerDialog = new CollectionLayerDialog(activity,
											collectionWrapper, collectionLayerAdapter);

							progressDialog.dismiss();
							collectionLayerDialog.show();
						}

						@Override
						public void onProgressRequest(Integer progress, Integer max) {}
					});
				}
				// Reached right after the second request is issued, so "CONSUMED" is logged before
				// that request's outcome is known.
				logMessage("CONSUMED");
			}

			@Override
			public void onProgressRequest(Integer progress, Integer max) {}
		});

		return true;
	}


	/**
	 * Opens the VR video screen with the wrapper; consumed unconditionally.
	 */
	@Override
	public boolean processVrVideoContent(VrVideoContentWrapper contentWrapper) {
		final Intent intent = new Intent(this.activity, VrVideoActivity.class);
		intent.putExtra("EXTRA_CONTENT", contentWrapper);
		this.activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
		return true;
	}
    
    /**
     * Opens the VR panorama screen with the image wrapper; consumed unconditionally.
     */
    @Override
    public boolean processVrImageContent(VrImageContentWrapper contentWrapper) {
        final Intent intent = new Intent(this.activity, VrPanoramaActivity.class);
        intent.putExtra("EXTRA_CONTENT", contentWrapper);
        this.activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
        return true;
    }

	/**
	 * Binary units held as doubles, so the divisions in bytes2String keep fractions and SPACE_TB
	 * (1024^4) needs no long arithmetic.
	 */
	public final static double SPACE_KB = 1024;
	public final static double SPACE_MB = 1024 * SPACE_KB;
	public final static double SPACE_GB = 1024 * SPACE_MB;
	public final static double SPACE_TB = 1024 * SPACE_GB;

	/**
	 * Formats a byte count in the largest unit it reaches with at most two decimals: 500 gives
	 * "500 Byte(s)", 1536 gives "1.5 KB", 2621440 gives "2.5 MB". DecimalFormat follows the
	 * default locale, so separators vary, such as "1,5 KB" in a German locale.
	 */
	public static String bytes2String(long sizeInBytes)
	{
		NumberFormat nf = new DecimalFormat();
		nf.setMaximumFractionDigits(2);
		try
		{
			// Comparisons are strict, so exactly 1024 bytes already reads "1 KB".
			if( sizeInBytes < SPACE_KB )
				return nf.format(sizeInBytes) + " Byte(s)";
			else if( sizeInBytes < SPACE_MB )
				return nf.format(sizeInBytes/SPACE_KB) + " KB";
			else if( sizeInBytes < SPACE_GB )
				return nf.format(sizeInBytes/SPACE_MB) + " MB";
			else if( sizeInBytes < SPACE_TB )
				return nf.format(sizeInBytes/SPACE_GB) + " GB";
			else
				return nf.format(sizeInBytes/SPACE_TB) + " TB";
		}
		catch( Exception e)
		{
			// Falls back to the raw, unformatted count if formatting throws.
			return sizeInBytes + " Byte(s)";
		}
	}

	/**
	 * Three cases: content unknown to the manager, stored content that needs an update, or content
	 * already current; each ends in a toast or a progress dialog, and true is returned in every
	 * case.
	 */
	@Override
	public boolean storeContent(BaseContentWrapper wrapper) {
		// The content must already be known to the manager before its storables can be downloaded.
		if (contentManager.getContent(wrapper.getContent().getContentKey()) == null) {
			Toast.makeText(activity, R.string.content_store_not_found, Toast.LENGTH_SHORT).show();
			logMessage("NOT_NECESSARY");
		} else if (contentManager.isContentStorablesUpdateNeeded(wrapper.getContent().getContentKey())) {
			// Horizontal bar whose number text shows byte sizes through bytes2String rather than
			// plain counts.
			final ProgressDialog progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle(wrapper.getTitle());
			progressDialog.setMessage(activity.getResources().getString(R.string.content_store_status));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Back and outside touches do not close it; the only way out is the cancel button,
			// which also stops the task.
			progressDialog.setCancelable(false);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.content_loading_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (storeContentTask != null) {
						storeContentTask.cancel();
					}
					dialog.dismiss();
				}
			});

			// maxProgress is a field, so it is reset here; otherwise a later download would reuse
			// the headroom of an earlier one.
			this.maxProgress = 0;
			storeContentTask = contentManager.storeContent(wrapper.getContent(), new IUpdateListener() {
				@Override
				public void onProgressUpdate(Integer progress, Integer max) {
					// A max of 0 means the total size is unknown, and the bar grows with progress
					// so it never fills: a first update of 1000 sets maxProgress to 10000 and max
					// to 11000 (about 9%); at 5000 the max becomes 15000 (33%).
					if (max == 0) {
						progressDialog.setProgressPercentFormat(null);
						progressDialog.setProgressNumberFormat(bytes2String(progress) + "/? MB");
						progressDialog.setProgress(progress);
						// Fixed once per store; while updates report 0 it stays 0, and the first
						// non-zero progress sets it.
						if (maxProgress == 0) {
							maxProgress = progress * 10;
						}
						progressDialog.setMax(progress + maxProgress);
					} else {
						// Known size: the text reads like "1.5 MB/3 MB" and the bar scales to the
						// real maximum.
						progressDialog.setProgressNumberFormat(bytes2String(progress) + "/" + bytes2String(max));
						progressDialog.setProgress(progress);
						progressDialog.setMax(max);
					}
				}

				@Override
				public void onFinishUpdate(ContentResponse response, boolean stored) {
					progressDialog.dismiss();
					// Failure is an error code or a false stored flag; a successful store closes
					// the dialog without a toast.
					if (ContentResponse.Code.OK != response.getCode() || !stored) {
						Toast.makeText(activity, R.string.content_store_failed, Toast.LENGTH_SHORT).show();
						logMessage("NOT_NECESSARY");
					}
				}
			});

			progressDialog.show();
		} else {
			// Content is already current, so nothing is downloaded.
			Toast.makeText(activity, R.string.content_store_not_necessary, Toast.LENGTH_SHORT).show();
			logMessage("NOT_NECESSARY");
		}

		return true;
	}

	/**
	 * Opens the VR video pitch screen with the wrapper; consumed unconditionally.
	 */
	@Override
	public boolean processVrVideoPitchContent(VrVideoPitchContentWrapper contentWrapper) {
		final Intent intent = new Intent(this.activity, VrVideoPitchActivity.class);
		intent.putExtra("EXTRA_CONTENT", contentWrapper);
		this.activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
		return true;

	}

	/**
	 * SoundPlayerDialog receives the force flag along with the wrapper; processAudioContent only
	 * has to show it.
	 */
	private Dialog createSoundPlayerDialog(Activity activity,
			MediaContentWrapper contentWrapper, boolean forceExecute) {
		return new SoundPlayerDialog(activity, contentWrapper, forceExecute);
	}

	/**
	 * Builds a yes/no dialog describing the event; "yes" opens a calendar edit screen prefilled
	 * with the event, "no" only logs.
	 */
	private Dialog createAddEventDialog(Activity activity,
			final CalendarContentWrapper contentWrapper) {

		// Calendar copies of the start and end dates give the millisecond values put into the
		// intent when the user confirms.
		final Calendar beginTime = Calendar.getInstance();
		beginTime.setTime(contentWrapper.getStartDate());
		final Calendar endTime = Calendar.getInstance();
		endTime.setTime(contentWrapper.getEndDate());

		// The template's bracketed placeholders are replaced one by one; String.replace throws on
		// a null replacement, so title, description, reminder and place must be non-null.
		String message = activity.getResources().getString(
				R.string.event_popup_message);
		message = message.replace("[event_title]",
				contentWrapper.getEventTitle());
		message = message.replace("[event_desc]",
				contentWrapper.getEventDescription());
		// "[event_start]" includes its closing bracket, so it never matches inside
		// "[event_start_time]" and the order of these replacements does not matter.
		message = message.replace("[event_start]",
				OUTPUT_DATE_FORMAT.format(contentWrapper.getStartDate()));
		message = message.replace("[event_start_time]",
				OUTPUT_TIME_FORMAT.format(contentWrapper.getStartDate()));
		message = message.replace("[event_end]",
				OUTPUT_DATE_FORMAT.format(contentWrapper.getEndDate()));
		message = message.replace("[event_end_time]",
				OUTPUT_TIME_FORMAT.format(contentWrapper.getEndDate()));
		message = message.replace("[event_reminder]",
				contentWrapper.getEventReminder());
		message = message.replace("[event_place]",
				contentWrapper.getEventPlace());

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(contentWrapper.getEventTitle());
		builder.setMessage(message);

		builder.setPositiveButton(R.string.event_popup_btn_yes,
				new DialogInterface.OnClickListener() {
					@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(Intent.ACTION_EDIT);
						// Before Ice Cream Sandwich the calendar extras use plain string keys;
						// from then on the CalendarContract constants are used, with the same item
						// type and values.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							intent.setType("vnd.android.cursor.item/event");
							intent.putExtra("title",
									contentWrapper.getEventTitle());
							intent.putExtra("description",
									contentWrapper.getEventDescription());
							intent.putExtra("beginTime",
									beginTime.getTimeInMillis());
							intent.putExtra("endTime", endTime.getTimeInMillis());
							intent.putExtra("eventLocation",
									contentWrapper.getEventPlace());
						} else {
							intent.setType("vnd.android.cursor.item/event");
							intent.putExtra(
									CalendarContract.Events.TITLE,
									contentWrapper.getEventTitle());
							intent.putExtra(
									CalendarContract.Events.DESCRIPTION,
									contentWrapper.getEventDescription());
							intent.putExtra(
									CalendarContract.EXTRA_EVENT_BEGIN_TIME,
									beginTime.getTimeInMillis());
							intent.putExtra(
									CalendarContract.EXTRA_EVENT_END_TIME,
									endTime.getTimeInMillis());
							intent.putExtra(
									CalendarContract.Events.EVENT_LOCATION,
									contentWrapper.getEventPlace());
						}
						activity.startActivity(intent);
						// Logged after the calendar screen has been started.
						logMessage("DIALOG_YES");
					}
				});
		builder.setNegativeButton(R.string.event_popup_btn_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						logMessage("DIALOG_NO");
					}
				});

		return builder.create();
	}

	/**
	 * Shared loading dialog for content requests; back does not close it, and its cancel button
	 * stops whatever requestContentTask holds when pressed.
	 */
	private Dialog createRequestContentDialog(Activity activity) {
		ProgressDialog progressDialog = new ProgressDialog(activity,
				R.style.AppTheme_AlertDialog);
		progressDialog.setMessage(activity.getResources().getString(
				R.string.content_loading));
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity
				.getResources().getString(R.string.content_loading_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The null check covers a click before any request task has been assigned.
						if (requestContentTask != null) {
							requestContentTask.cancel();
						}
						dialog.dismiss();
					}
				});
		return progressDialog;
	}

	/**
	 * Opens the catalog list; unlike most screens here, no slide animation is applied.
	 */
	private void startCatalogListScreen() {
		final Intent intent = new Intent(activity, CatalogListActivity.class);
		this.activity.startActivity(intent);
	}

	/**
	 * A null catalogKey falls back to the AR catalog constant; the content package key is passed
	 * on for the AR screen to download.
	 */
	private void startARScreen(String catalogKey, String contentPackageKey) {
		String catalog = AppConstants.AR_CATALOG_KEY;
		if (catalogKey != null) {
			catalog = catalogKey;
		}
		final Intent intent = new Intent(activity, EvvivoARScreenActivity.class);
		intent.putExtra("EXTRA_CATALOG_KEY", catalog);
		intent.putExtra("EXTRA_CONTENT_PACKAGE_KEY_TO_DOWNLOAD", contentPackageKey);
		this.activity.startActivity(intent);
	}

	protected void logMessage(String message) {

	}

	/**
	 * Accepts recipe content as consumed without opening anything.
	 */
	@Override
	public boolean processRecipeContent(RecipeContentWrapper wrapper) {
		return true;
	}
}
