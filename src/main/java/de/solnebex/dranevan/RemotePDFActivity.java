/*
 * Shows a PDF for a content item passed in the intent, either downloaded from its URL through
 * RemotePDFViewPager or read from locally stored content files. onCreate reads the optional
 * comma-separated "load_sequence" meta value, and processLoadStrategy works through it from the
 * head, trying each handler and falling back to the remaining entries when one fails. Remote
 * loading shows a progress dialog and gets DownloadFile.Listener callbacks, which install the
 * adapter and rebuild the layout. Local loading may first update the stored files asynchronously
 * and then continue the sequence from its completion callback. The progressDialog, adapter and
 * downloadContentTask fields are shared by these paths and released in onDestroy.
 */
package de.solnebex.dranevan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.dranevan.ar.A2MArLib;
import de.dranevan.content.A2MContentLib;
import de.dranevan.content.ContentResponse;
import de.dranevan.content.IA2MTask;
import de.dranevan.content.IUpdateListener;
import de.dranevan.content.handler.WebContentWrapper;
import de.jdneuhaus.airhoists.R;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RemotePDFActivity extends Activity implements es.voghdev.pdfviewpager.library.remote.DownloadFile.Listener {
    protected static final String LOG_TAG = "REMOTEPDF";

    public static final String EXTRA_CONTENT = "EXTRA_CONTENT";
    public static final String EXTRA_FORCE_EXECUTE = "EXTRA_FORCE_EXECUTE";

    /**
     * Set while local content files are being updated; it is cancelled by the dialog's cancel
     * button and in onDestroy.
     */
    protected IA2MTask downloadContentTask = null;

    protected WebContentWrapper contentWrapper = null;

    protected View topBar = null;
    protected ImageButton buttonBack = null;
    protected TextView title = null;
    protected ImageButton buttonSave = null;

    private LinearLayout root;
    private RemotePDFViewPager remotePDFViewPager;
    private PDFPagerAdapter adapter;
    /**
     * Shared by the local-update and remote-download paths; the path that ran last owns it, and
     * onDestroy dismisses it.
     */
    private ProgressDialog progressDialog;
    private PDFViewPager localPDFViewPager;

    /**
     * Consumes the head of the list, so the list must be mutable. For "local,url", "local" is
     * removed and processLocal gets a copy of ["url"] to fall back on. An empty list, a null entry
     * or an unknown name returns false without trying later entries. Because splitting does not
     * trim, " url" counts as an unknown name.
     */
    private boolean processLoadStrategy(final List<String> loadStrategyList) {
        boolean succeeded = false;
        if (loadStrategyList.isEmpty()) {
            return succeeded;
        }

        String handlerType = loadStrategyList.remove(0);

        if (handlerType != null) {
            if ("url".equals(handlerType)) {
                // Each handler gets its own copy of the remaining entries, so fallbacks inside it
                // never change this list.
                succeeded = processRemote(new ArrayList<>(loadStrategyList));
            }
            if ("local".equals(handlerType) && !succeeded) {
                succeeded = processLocal(new ArrayList<>(loadStrategyList));
            }
        }

        return succeeded;
    }

    /**
     * Online, this returns true as soon as the download starts, and a later download failure is
     * reported through onFailure instead of trying the next entry. Offline, it moves on to the
     * next entry.
     */
    private boolean processRemote(List<String> loadStrategyList) {
        boolean result = false;
        //initialize view
        if (A2MArLib.instance().isOnline()) {
            result = true;
            initializeUI(this.contentWrapper.getUrl(), false);
        } else {
            result = processLoadStrategy(loadStrategyList);
        }
        return result;
    }

    private boolean processLocal(final List<String> loadStrategyList) {
        boolean result = false;
        // Non-storable content leaves result false and falls through to the next entry at the end
        // of the method.
        if (this.contentWrapper.isStorable()) {
            result = true;
            final String contentKey = this.contentWrapper.getContent().getContentKey();
            // When an update is needed, the method returns true at once and the outcome is settled
            // later in onFinishUpdate, which continues the sequence itself. Because result is
            // already true, the fallback at the end is skipped and the list is consumed only once.
            if (A2MContentLib.instance().getContentManager().isContentStorablesUpdateNeeded(contentKey)) {
                // Update / Download needed:
                final ProgressDialog progressDialog = this.progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(this.contentWrapper.getTitle());
                progressDialog.setMessage(getResources().getString(R.string.content_store_status));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);

                // cancel button for content download
                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.content_loading_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (RemotePDFActivity.this.downloadContentTask != null) {
                            RemotePDFActivity.this.downloadContentTask.cancel();
                        }
                        dialog.dismiss();
                        // Leaves the screen after cancelling, since no PDF will be shown.
                        RemotePDFActivity.this.onBackPressed();
                    }
                });
                this.downloadContentTask = A2MContentLib.instance().getContentManager().updateContentStorables(contentKey, new IUpdateListener() {
                    @Override
                    public void onProgressUpdate(Integer progress, Integer max) {
                        progressDialog.setProgress(progress);
                        progressDialog.setMax(max);
                    }

                    @Override
                    public void onFinishUpdate(ContentResponse response, boolean successful) {
                        progressDialog.dismiss();
                        boolean hasFile = false;
                        // read PDF from local storage:
                        Map<String, File> storables = A2MContentLib.instance().getContentManager().getContentStorables(contentKey);
                        if (storables != null && storables.get("media_file") != null) {
                            File f = storables.get("media_file");
                            if (f != null && f.exists()) {
                                hasFile = true;
                                initializeUI(f.getAbsolutePath(),true);
                            }
                        }
                        // With no usable file the remaining entries are tried, and the user is
                        // notified only if those also fail.
                        if (!hasFile && !processLoadStrategy(loadStrategyList)) {
                            if (AppConstants.debugMode)
                                Log.d(LOG_TAG, "content not found");
                            failedToProcess();
                        }
                    }
                });
                progressDialog.show();
            } else {
                // No need to download - load PDF from local storage:
                Map<String, File> storables = A2MContentLib.instance().getContentManager().getContentStorables(contentKey);
                if (storables != null && storables.get("media_file") != null) {
                    File f = storables.get("media_file");
                    if (f != null && f.exists()) {
                        // display local PDF:
                        initializeUI(f.getAbsolutePath(),true);
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        }
        if (!result) {
            result = processLoadStrategy(loadStrategyList);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get extras
        this.contentWrapper = (WebContentWrapper) getIntent().getSerializableExtra(EXTRA_CONTENT);
        setContentView(R.layout.activity_remote_pdf);
        root = (LinearLayout) findViewById(R.id.remote_pdf_root);
        topBar = findViewById(R.id.actionbar);
        buttonBack = (ImageButton) findViewById(R.id.actionbar_back);
        title = (TextView) findViewById(R.id.actionbar_title);
        title.setTypeface(AppConstants.getTypefaceRegular());
        buttonSave = (ImageButton) findViewById(R.id.actionbar_save);

        // A forced run skips the load sequence and loads the URL directly, still subject to the
        // online check in initializeUI.
        boolean forceExecute = getIntent().getBooleanExtra(EXTRA_FORCE_EXECUTE, false);
        List<String> defaultLoadStrategy = new ArrayList<String>();
        defaultLoadStrategy.add("url");

        if (forceExecute) {
            initializeUI(this.contentWrapper.getUrl(),false);
        } else {
            // Default is only url

            // Load content with given sequence, if defined
            String loadSequence = this.contentWrapper.getContent().getMeta().get("load_sequence");
            // Wrapped in a LinkedList because processLoadStrategy removes entries and the list
            // from Arrays.asList has a fixed size. Without a load_sequence value only "url" is
            // tried.
            List<String> loadStrategy = loadSequence != null ? new LinkedList<>(Arrays.asList(loadSequence.split(","))) : defaultLoadStrategy;
            if (!processLoadStrategy(loadStrategy)) {
                if (AppConstants.debugMode)
                    Log.d(LOG_TAG, "strategy not found");
                failedToProcess();
            }
        }
    }

    private void failedToProcess() {
        Toast.makeText(this, R.string.no_internet_text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null url shows the toast. A remote url while offline only reveals the no_internet layout.
     * A local path is rendered at once, while a remote url starts a download whose pager is added
     * to the layout only in onSuccess.
     */
    private void initializeUI(String url, boolean isLocal) {
        if (url != null) {
            if (!isLocal && !A2MArLib.instance().isOnline()) {
                ViewGroup noInternetLayout = (ViewGroup) findViewById(R.id.no_internet);
                noInternetLayout.setVisibility(View.VISIBLE);
            } else {
                if (isLocal) {
                    localPDFViewPager = new PDFViewPager(this, url);
                    localPDFViewPager.setId(R.id.pdfViewPager);
                    adapter = new PDFPagerAdapter(this, url);
                    localPDFViewPager.setAdapter(adapter);
                    // The root is rebuilt with the top bar first so it stays above the pager.
                    root.removeAllViewsInLayout();
                    root.addView(topBar);
                    root.addView(localPDFViewPager, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                } else {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setTitle(this.contentWrapper.getTitle());
                    progressDialog.setMessage(getResources().getString(R.string.content_store_status));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);

                    progressDialog.show();
                    // Passing this as the listener routes progress, success and failure back to
                    // the callbacks below.
                    remotePDFViewPager = new RemotePDFViewPager(this, url, this);
                    remotePDFViewPager.setId(R.id.pdfViewPager);
                }
            }
        } else {
            failedToProcess();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter opened by either the local or the remote path.
        if (adapter != null) {
            adapter.close();
        }
        // A download still running stops, and its progress dialog goes with the activity.
        if (downloadContentTask != null) {
            downloadContentTask.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void onBackButtonClick(View v) {
        finish();
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    /**
     * No EXTRA_FORCE_EXECUTE is set, so the activity follows the content's load sequence.
     */
    public static void open(Context context, WebContentWrapper contentWrapper){
        Intent activityIntent = new Intent(context, RemotePDFActivity.class);
        activityIntent.putExtra(EXTRA_CONTENT, contentWrapper);
        context.startActivity(activityIntent);
    }
    
    /**
     * Needs remotePDFViewPager to exist; it is called only after a successful download.
     */
    public void updateLayout() {
        root.removeAllViewsInLayout();
        root.addView(topBar);
        root.addView(remotePDFViewPager, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        progressDialog.dismiss();
        // The adapter opens the file by the name FileUtil extracts from the URL, not by
        // destinationPath.
        adapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
        remotePDFViewPager.setAdapter(adapter);
        updateLayout();
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
        // Relies on the progress dialog created in initializeUI before the download started.
        progressDialog.dismiss();
        failedToProcess();
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
        progressDialog.setProgress(progress);
        progressDialog.setMax(total);
    }

    // Exceptions thrown while dispatching touch events are swallowed
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception ex) {
            if (AppConstants.debugMode)
                Log.e(LOG_TAG, ex.getLocalizedMessage());
        }
        // Returning true marks a failed event as handled.
        return true;
    }
}
