/*
 * Stand-in for the PDF viewer library es.voghdev.pdfviewpager (not served by any registry):
 * only the members RemotePDFActivity uses, written from its calls.
 */
package es.voghdev.pdfviewpager.library.util;

public class FileUtil {

    /** The last path segment of the URL, which is the name the remote pager stores the file under. */
    public static String extractFileNameFromURL(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
