package de.dranevan.ar.evvivo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvivo.architect.ArchitectView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import de.dranevan.ar.A2MArLib;
import de.dranevan.ar.ArResponse;
import de.dranevan.ar.IArListener;
import de.dranevan.ar.IContentPackageManager;
import de.dranevan.ar.IUpdateListener;
import de.solnebex.dranevan.StandInTest;

public class EvvivoARFragmentTest extends StandInTest {

    /** The AR fragment with the listener below and an ArchitectView as its whole layout. */
    public static class ArFragment extends EvvivoARFragment {
        IArListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = new ArchitectView(getActivity());
            view.setId(1);
            return view;
        }

        @Override protected IArListener getArListener() { return listener; }
        @Override protected String getContentPackageKey() { return null; }
        @Override public int getArchitectViewId() { return 1; }
        @Override public int getContentViewId() { return 0; }
    }

    @Test
    public void loadContentPackageLinkDownloadsAndLoadsTheWorldAlsoWhenItsBinaryIsCurrent() throws Exception {
        final List<ArResponse> updates = new ArrayList<>();
        IUpdateListener updateListener = new IUpdateListener() {
            @Override public void onProgressUpdate(Integer current, Integer total) {}
            @Override public void onFinishUpdate(ArResponse response, boolean changed) { updates.add(response); }
        };
        IContentPackageManager manager = A2MArLib.instance().getContentPackageManager();
        manager.updateContentPackage("mc.pkg1", updateListener);
        waitFor(() -> updates.size() == 1);
        manager.updateContentPackageBinary("mc.pkg1", updateListener);
        waitFor(() -> updates.size() == 2);

        final List<ArResponse> loads = new ArrayList<>();
        ArFragment fragment = new ArFragment();
        fragment.listener = (IArListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IArListener.class}, (proxy, method, args) -> {
            if (method.getName().equals("onFinishLoadContentPackage")) {
                loads.add((ArResponse) args[0]);
            }
            return method.getReturnType() == boolean.class ? false : null;
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        WebView webView = fragment.getArchitectWebView();
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();

        fragment.loadContentPackage("mc.pkg1");
        waitFor(() -> loads.size() == 1);
        // world one links package two, whose binary is downloaded first
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "architectsdk://appear://loadContentPackage?key=mc.pkg2");
        waitFor(() -> loads.size() == 2);
        assertEquals("mc.pkg2", fragment.getCurrentContentPackage().getContentPackageKey());
        // world two links package one back, whose binary is current
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "architectsdk://appear://loadContentPackage?key=mc.pkg1");
        waitFor(() -> loads.size() == 3);
        assertEquals("mc.pkg1", fragment.getCurrentContentPackage().getContentPackageKey());
        assertEquals(ArResponse.Code.OK, loads.get(2).getCode());
    }
}
