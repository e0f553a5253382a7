/*
 * Stand-in for the PDF viewer library es.voghdev.pdfviewpager (not served by any registry):
 * only the members RemotePDFActivity uses, written from its calls.
 */
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {

    /** Told on the UI thread how the download of a remote PDF goes. */
    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
