/*
 * Stand-in for the PDF viewer library es.voghdev.pdfviewpager (not served by any registry):
 * only the members RemotePDFActivity uses, written from its calls.
 */
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The pager for a local PDF file; its pages come from the PDFPagerAdapter the caller sets.
 */
public class PDFViewPager extends ViewPager {

    /**
     * pdfPath is ignored and no adapter is set, unlike the library's constructor, which sets one
     * up for it.
     */
    public PDFViewPager(Context context, String pdfPath) {
        super(context);
    }
}
