/*
 * Opens RemotePDFActivity with a DocumentContentWrapper and checks which pager it shows. A plain
 * document is shown in a RemotePDFViewPager that downloads it, and a bookmarked one in a
 * PDFViewPager over its stored file. Two failure paths are also covered: a failed download ends in
 * a toast, and leaving while a stored-file download is still running closes its progress dialog.
 */
package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import de.dranevan.content.A2MContentLib;
import de.dranevan.content.Content;
import de.dranevan.content.handler.DocumentContentWrapper;
import de.jdneuhaus.airhoists.R;
import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.RemotePDFViewPager;

public class RemotePDFActivityTest extends StandInTest {

    /** As StandardContentProcessing.processPdfContent starts it; waits for the shown pager. */
    private ViewPager showPdf(Content content) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemotePDFActivity.class);
        intent.putExtra("EXTRA_CONTENT", new DocumentContentWrapper(content));
        intent.putExtra("EXTRA_FORCE_EXECUTE", false);
        intent.putExtra("CALLED_BY_SCANNER", false);
        final RemotePDFActivity activity = Robolectric.buildActivity(RemotePDFActivity.class, intent).setup().get();
        // The pager view exists only once the document is ready, so the helper idles the main
        // looper until it appears.
        waitFor(() -> activity.findViewById(R.id.pdfViewPager) != null);
        return (ViewPager) activity.findViewById(R.id.pdfViewPager);
    }

    @Test
    public void downloadsTheDocumentAndShowsItsPages() throws Exception {
        ViewPager pager = showPdf(Contents.request("document1"));

        assertTrue(pager instanceof RemotePDFViewPager);
        // The served document1 has two pages, so the adapter counts 2.
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void showsTheStoredFileOfABookmarkedDocument() throws Exception {
        Content content = Contents.request("document1");
        // Bookmarking sends the activity down the stored-file path, which shows a PDFViewPager
        // instead of the remote one.
        A2MContentLib.instance().getContentManager().bookmarkContent(content);

        ViewPager pager = showPdf(content);

        assertTrue(pager instanceof PDFViewPager);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void openShowsTheGivenDocument() throws Exception {
        RemotePDFActivity.open(RuntimeEnvironment.getApplication(), new DocumentContentWrapper(Contents.request("document1")));
        // open only builds and starts the intent. Building the activity from that intent proves
        // its extras are enough to show the pager.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final RemotePDFActivity activity = Robolectric.buildActivity(RemotePDFActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.pdfViewPager) != null);
    }

    @Test
    public void aFailedDownloadTellsTheUser() throws Exception {
        DocumentContentWrapper wrapper = new DocumentContentWrapper(Contents.request("document1"));
        // Pointing the URL at a file the server does not serve makes the download fail.
        wrapper.setUrl(wrapper.getUrl().replace("doc.pdf", "missing.pdf"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemotePDFActivity.class).putExtra("EXTRA_CONTENT", wrapper);
        Robolectric.buildActivity(RemotePDFActivity.class, intent).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // A download that fails on a missing file still shows the no-connection message.
        assertEquals("There is no internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWhileTheStoredFileDownloadsClosesItsProgress() throws Exception {
        Content content = Contents.request("document1");
        A2MContentLib.instance().getContentManager().bookmarkContent(content);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemotePDFActivity.class).putExtra("EXTRA_CONTENT", new DocumentContentWrapper(content));
        // An executor that drops every task keeps the AsyncTask download from ever finishing, so
        // the progress dialog is still up when the activity is torn down.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the download stays under way
        ActivityController<RemotePDFActivity> controller = Robolectric.buildActivity(RemotePDFActivity.class, intent).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        controller.pause().stop().destroy();
        // Destroying the activity must dismiss the dialog, since a dialog left showing on a
        // destroyed activity leaks its window.
        assertFalse(progress.isShowing());
    }
}
