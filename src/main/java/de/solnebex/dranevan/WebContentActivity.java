/*
 * Shows one web content item that arrives in the launching intent as a serialized
 * WebContentWrapper. The activity applies the content's requested orientation, passes the same
 * wrapper to a WebContentFragment as its argument, and sets up a toolbar with a title, a back
 * button and a bookmark button. A back press goes to the fragment first, and the activity finishes
 * with a slide-out animation only when the fragment does not consume it. Activity results and
 * permission results are passed on, so a camera or location flow started from the page completes
 * inside the fragment.
 */
package de.solnebex.dranevan;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import de.dranevan.content.A2MContentLib;
import de.dranevan.content.handler.IContentHandlerManager;
import de.dranevan.content.handler.WebContentWrapper;
import de.jdneuhaus.airhoists.R;

public class WebContentActivity extends AppCompatActivity {
	protected final static String LOG_TAG = "WEB_CONTENT";
	public final static String EXTRA_CONTENT = "EXTRA_CONTENT";
	public final static String PAGE_TITLE = "page_title";
    public final static String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_CALLED_BY_SCANNER = "CALLED_BY_SCANNER";

    protected Toolbar toolbar;
    protected WebContentWrapper contentWrapper = null;
	protected ImageButton buttonBack = null;
    protected TextView title = null;
    protected ImageButton buttonSave = null;
    
    private WebContentFragment webContentFragment = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		contentWrapper = (WebContentWrapper) getIntent().getSerializableExtra(EXTRA_CONTENT);

        // A null value, or any value other than the four listed, leaves the activity's orientation
        // as it is.
        if (contentWrapper.getOrientationType() != null) {
            if("portrait".equals(contentWrapper.getOrientationType())){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if("landscapeLeft".equals(contentWrapper.getOrientationType())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if("landscapeRight".equals(contentWrapper.getOrientationType())){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if("both".equals(contentWrapper.getOrientationType())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
		
		setContentView(R.layout.activity_content_web);

		// The arguments carry the wrapper under the same EXTRA_CONTENT key that the fragment reads
		// in onCreateView.
		webContentFragment = new WebContentFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable(WebContentActivity.EXTRA_CONTENT, contentWrapper);
		webContentFragment.setArguments(arguments);

	    // The fragment is committed only on first creation. On recreation the framework restores
	    // the fragment it already holds, and the field takes that one.
	    if (savedInstanceState == null) {
	      FragmentManager manager = getFragmentManager();
	      FragmentTransaction transaction = manager.beginTransaction();
	      transaction.replace(R.id.mainFragment, webContentFragment);
	      transaction.commit();
	    } else {
	      webContentFragment = (WebContentFragment) getFragmentManager().findFragmentById(R.id.mainFragment);
	    }

        toolbar = (Toolbar)findViewById(R.id.tool_bar_web);
        setSupportActionBar(toolbar);
		
		buttonBack = (ImageButton) findViewById(R.id.actionbar_back);
		
		title = (TextView) findViewById(R.id.actionbar_title);
		title.setTypeface(AppConstants.getTypefaceRegular());
		// EXTRA_TITLE is the fallback. The content's "page_title" meta value replaces it when
		// present.
		title.setText(getIntent().getStringExtra(EXTRA_TITLE));
		if (contentWrapper.getContent() != null && contentWrapper.getContent().getMeta() != null 
				&& contentWrapper.getContent().getMeta().get(PAGE_TITLE) != null) {
			title.setText(contentWrapper.getContent().getMeta().get(PAGE_TITLE));
		}

		buttonSave = (ImageButton) findViewById(R.id.actionbar_save);
		// Content that is not bookmarkable keeps the save button in its layout state. Bookmarkable
		// content shows the button, and the button is disabled when the content manager already
		// holds content under this key, so the same item cannot be saved twice from here.
		if (contentWrapper.isBookmarkable()) {
			buttonSave.setVisibility(View.VISIBLE);
			// Check if a content was already created for this key.
			if (A2MContentLib.instance().getContentManager().getContent(contentWrapper.getContentKey()) != null) {
			    buttonSave.setEnabled(false);
			}
		}
	}


	/**
	 * Landscape hides both the toolbar and the status bar to give the page the whole screen, and
	 * portrait restores both. Any other orientation value keeps the current state.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			toolbar.setVisibility(View.GONE);

			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			toolbar.setVisibility(View.VISIBLE);

			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}
	
	
	/**
	 * Unlike onBackPressed, this does not ask the fragment first and always finishes.
	 * overridePendingTransition must follow finish() to replace the default exit animation.
	 */
	public void onBackButtonClick(View view) {
		finish();
		overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

	@Override
	public void onBackPressed() {
		// The fragment returns true when its chrome client consumed the press, and then the
		// activity stays open.
		if (!webContentFragment.onBackPressed()) {
			finish();
			overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
		}
	}
	
	
	public void onSaveButtonClick(View view) {		
		// The button is disabled before handing off, so a second tap during handling cannot
		// bookmark the content again. Nothing in this class enables it again.
		buttonSave.setEnabled(false);
		
		IContentHandlerManager contentHandlerManager = A2MContentLib.instance().getContentHandlerManager();
		
		// The content is handled under the "bookmark" action with "app:webview" as the source, and
		// a StandardContentProcessing bound to this activity carries out the result.
		contentHandlerManager.handleContent(contentWrapper.getContent(), "bookmark", "app:webview", new StandardContentProcessing(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded. The fragment reacts to request codes 1000 and 11101.
		webContentFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwarded as in MainActivity, for the camera request of a photo e-mail content.
		UserPermissionsManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
