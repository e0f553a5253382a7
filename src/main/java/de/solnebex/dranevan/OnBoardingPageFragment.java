/*
 * Displays one onboarding page. The position given to create is kept as the page number, turned
 * into a one-based HTML file name, resolved to an asset path for the device language and loaded
 * into a web view; e.g. position 0 becomes "onb_1.html" under the "onboarding" asset folder.
 */
package de.solnebex.dranevan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.solnebex.dranevan.utils.AssetsFileUtils;
import de.jdneuhaus.airhoists.R;

public class OnBoardingPageFragment extends Fragment {
    public static final String ARG_PAGE = "page";
    public static final String ARG_NUM_PAGES = "num_pages";
    private int mPageNumber;

    /**
     * The position goes into the arguments, which onCreate reads back, so the page number survives
     * the system recreating the fragment.
     */
    public static OnBoardingPageFragment create(int pageNumber) {
        OnBoardingPageFragment fragment = new OnBoardingPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public OnBoardingPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_onboarding_page, container, false);

        String onBoardingPageFileName = "onb_XXX.html".replace("XXX", String.valueOf(mPageNumber + 1));

        String onBoardingPageFilePathFinal = AssetsFileUtils.getFilePathForDeviceLanguage(getActivity(), "onboarding", onBoardingPageFileName);

        ObservableVideoEnabledWebView webView = ((ObservableVideoEnabledWebView) rootView.findViewById(R.id.onboard_webview));
        // The resolved path is relative to the assets folder, so it is prefixed with the Android
        // asset URL.
        webView.loadUrl("file:///android_asset/" + onBoardingPageFilePathFinal);

        return rootView;
    }

    public int getPageNumber() {
        return mPageNumber;
    }
}
