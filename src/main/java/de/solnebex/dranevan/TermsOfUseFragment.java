/*
 * Inflates a fragment view and fills its text view with the terms-of-use HTML, rendered through
 * Html.fromHtml, from an asset whose path AssetsFileUtils picks for the device language.
 * readAssetsFile reads that asset line by line as UTF-8. On IOException the text view keeps
 * whatever text the layout gives it.
 */
package de.solnebex.dranevan;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.solnebex.dranevan.utils.AssetsFileUtils;
import de.jdneuhaus.airhoists.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TermsOfUseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_terms_of_use, container, false);
        final TextView tv = (TextView) view.findViewById(R.id.web_view);
        tv.setTypeface(AppConstants.getTypefaceRegular());

        try {

            final String fname = AssetsFileUtils.getFilePathForDeviceLanguage(getActivity(),"termsofuse","termsofuse.html");
            final String termsOfUseHtml = readAssetsFile(fname);
            tv.setText(Html.fromHtml(termsOfUseHtml));

        } catch (IOException e) { /* do nothing - abort usage */
        }

        return view;

    }

    // region :: Methods

    private String readAssetsFile(String fname) throws IOException {

        InputStream is = getResources().getAssets().open(fname);
        // The asset is decoded as UTF-8, so a file saved in another encoding shows wrong
        // characters for any non-ASCII text.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF8"));

        StringBuilder sb = new StringBuilder();
        String line;
        // readLine drops line terminators, so each line gets a line break back; HTML parsing reads
        // it as a space between the words of consecutive lines.
        while ((line = reader.readLine()) != null) {
            sb.append(line).append('\n');
        }
        // Closing the reader also closes the asset stream beneath it; if readLine throws, this
        // line is skipped and the exception reaches onCreateView.
        reader.close();

        return sb.toString();
    }

    // endregion

}
