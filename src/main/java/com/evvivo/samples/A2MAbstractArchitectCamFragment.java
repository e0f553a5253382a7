/*
 * Extends the camera fragment so subclasses can reach the ArchitectView and the WebView nested
 * inside it, and can register an optional world-loaded listener. Its onActivityCreated runs the
 * base setup first, so the view has already been created and the world loaded before the lookup
 * and registration here.
 */
package com.evvivo.samples;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import com.evvivo.architect.ArchitectView;

public abstract class A2MAbstractArchitectCamFragment extends AbstractArchitectCamFragment {


    private ArchitectView architectView;
    private WebView architectWebView;
    private ArchitectView.ArchitectWorldLoadedListener worldLoadedListener;

    protected ArchitectView getArchitectView() {
        return architectView;
    }
    public WebView getArchitectWebView() { return architectWebView; }

    @Override
    public void onActivityCreated( final Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        // keep screen on, as we work with values from the sensors
        getActivity().getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        //get architect from derived class
        this.architectView = (ArchitectView) this.getView().findViewById(getArchitectViewId());
        //get inner webview
        for (int i = 0; i < this.architectView.getChildCount(); i++) {
            // Only direct children are scanned and the first WebView found is kept; if there is
            // none, getArchitectWebView returns null.
            if (this.architectView.getChildAt(i) instanceof WebView) {
                this.architectWebView = (WebView)this.architectView.getChildAt(i);
                break;
            }
        }


        // A null listener from the subclass means nothing is registered.
        this.worldLoadedListener = this.getWorldLoadedListener();
        if (this.worldLoadedListener != null) {
            this.architectView.registerWorldLoadedListener(this.getWorldLoadedListener());
        }

    }
    public abstract ArchitectView.ArchitectWorldLoadedListener getWorldLoadedListener();


}
