package de.solnebex.dranevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        waitFor(() -> activity.findViewById(R.id.pdfViewPager) != null);
        return (ViewPager) activity.findViewById(R.id.pdfViewPager);
    }

    @Test
    public void downloadsTheDocumentAndShowsItsPages() throws Exception {
        ViewPager pager = showPdf(Contents.request("document1"));

        assertTrue(pager instanceof RemotePDFViewPager);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void showsTheStoredFileOfABookmarkedDocument() throws Exception {
        Content content = Contents.request("document1");
        A2MContentLib.instance().getContentManager().bookmarkContent(content);

        ViewPager pager = showPdf(content);

        assertTrue(pager instanceof PDFViewPager);
        assertEquals(2, pager.getAdapter().getCount());
    }
}
