/*
 * Runs the app under Robolectric screen by screen and prints a text picture of each screen. run
 * picks a starting intent and works through a queue of intents. Each intent is resolved to an
 * activity, built and set up, and settle idles the main looper until describe's text stops
 * changing. The intents that screen started are queued when they belong to the app's own package.
 * completeLoads wraps each web view's client once, so that page loads finish and are recorded in
 * pages, which dump reads back. describe and dump walk the view tree and turn widgets, lists,
 * dialogs and toasts into lines.
 */
package de.solnebex.dranevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Not a test (surefire's name patterns leave it out): starts the app under Robolectric with the
 * stand-in server, from the launcher or from the URL in the system property app.url, and prints
 * what each screen then shows, and then the app's own screens it starts (six screens at most).
 * Run it with: mvn -q -B test -Dtest=AppRun [-Dapp.url='dranevan://content?key=web1'] [-Dapp.onboarded=true]
 */
public class AppRun extends StandInTest {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the property is the text true, ignoring case. The
        // preference is written before any activity is built, and commit stores it synchronously,
        // so the first screen already reads it.
        if (Boolean.getBoolean("app.onboarded")) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("onboarding_first_start", false).commit();
        }
        String url = System.getProperty("app.url", "");
        // An empty property falls back to the launch intent of the app's own package. Otherwise a
        // VIEW intent carries the URL, and the manifest's intent filters decide which screen takes
        // it.
        Intent intent = url.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        System.out.println(url.isEmpty() ? "launcher: " + describe(intent) : "URL: " + url);

        // the app's screens started, shown one after the other
        List<Intent> screens = new ArrayList<>();
        screens.add(intent);
        // The queue is first in, first out, and the counter caps the run at six screens even when
        // screens keep starting each other.
        for (int shown = 0; !screens.isEmpty() && shown < 6; shown++) {
            intent = screens.remove(0);
            // A null result ends the whole run, not just this screen, so later queued intents are
            // not shown.
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("no activity of the app takes " + describe(intent));
                return;
            }
            // setup drives the activity through creation up to resumed and visible; the class is
            // loaded by the name the package manager resolved.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            // The screen is settled before printing, so the finishing flag and the text reflect
            // the state after posted work has run.
            String screen = settle(activity);
            System.out.println("\n== " + info.activityInfo.name + (activity.isFinishing() ? " (finished)" : "") + " ==");
            System.out.print(screen);

            // Robolectric hands the started intents back newest first
            List<Intent> started = new ArrayList<>();
            // Each call removes the intent it returns, so this drains the record. Adding at index
            // 0 reverses the order: if A then B were started, the calls give B, A and the list
            // ends as A, B.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            for (Intent next : started) {
                System.out.println("started: " + describe(next));
                ResolveInfo resolved = app.getPackageManager().resolveActivity(next, 0);
                // Intents that resolve outside the app, such as a mail or a chooser, are printed
                // but never built.
                if (resolved != null && resolved.activityInfo.packageName.equals(app.getPackageName())) {
                    screens.add(next);
                }
            }
        }
    }

    /** the web views seen, which report their page loads (Robolectric's web views load nothing) */
    private final Set<WebView> webViews = new HashSet<>();
    /** the page each web view shows */
    private static final Map<WebView, String> pages = new HashMap<>();

    /**
     * Runs the main looper until the screen stays the same for a second (at most 15 s). The pages
     * the web views are given are reported as loaded, which also loads the AR worlds.
     */
    private String settle(Activity activity) throws InterruptedException {
        // last starts empty, so the first description always counts as a change and restarts the
        // one-second window.
        String last = "";
        long stableSince = System.currentTimeMillis();
        long end = stableSince + 15000;
        // The loop ends after the text has stayed equal for 1000 ms, or 15 s after the start. If
        // the text last changes at 2.3 s, the loop ends at about 3.3 s.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - stableSince < 1000) {
            // idle runs what is due without moving the looper clock. completeLoads follows at
            // once, so web views added by that work are wrapped in the same pass.
            shadowOf(Looper.getMainLooper()).idle();
            completeLoads(activity.getWindow().getDecorView());
            // The sleep lets wall-clock time pass, which the stability window measures, and gives
            // background threads time to post their results.
            Thread.sleep(50);
            String now = describe(activity);
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            }
        }
        return last;
    }

    private void completeLoads(View view) {
        // add returns false for a web view already seen, so each client is wrapped only once.
        // Without this check the wrapper would wrap itself again on every pass and replay the page
        // each time.
        if (view instanceof WebView && webViews.add((WebView) view)) {
            ShadowWebView shadow = shadowOf((WebView) view);
            // from now on each page given to the web view is reported as loaded
            shadow.performSuccessfulPageLoadClientCallbacks();
            // The current client is captured so the wrapper can forward every callback to it; a
            // plain WebViewClient is used when none is set.
            final WebViewClient client = shadow.getWebViewClient() != null ? shadow.getWebViewClient() : new WebViewClient();
            ((WebView) view).setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    return client.shouldOverrideUrlLoading(webView, url);
                }

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    client.onPageStarted(webView, url, favicon);
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    // javascript: URLs are script calls into the page, so they are forwarded but
                    // not recorded, and pages keeps the last real page.
                    if (!url.startsWith("javascript:")) {
                        pages.put(webView, url);
                    }
                    client.onPageFinished(webView, url);
                }
            });
            // and so is the page it already has
            String url = shadow.getLastLoadedUrl();
            // A page loaded before the wrapper existed never got its callbacks. They are replayed
            // through the new client, which records the page and passes it on to the app's client.
            if (url != null) {
                ((WebView) view).getWebViewClient().onPageStarted((WebView) view, url, null);
                ((WebView) view).getWebViewClient().onPageFinished((WebView) view, url);
            }
        } else if (view instanceof ViewGroup) {
            // A WebView is itself a ViewGroup, but the first branch takes it, so its children are
            // never visited.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                completeLoads(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The output is the title, then the decor view tree, then the latest dialog if it is still
     * showing (indented two spaces), then the latest toast. settle compares these strings, so a
     * new toast or dialog also restarts its window.
     */
    private static String describe(Activity activity) {
        StringBuilder out = new StringBuilder();
        out.append("title: ").append(activity.getTitle()).append('\n');
        dump(activity.getWindow().getDecorView(), out, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            dump(dialog.getWindow().getDecorView(), out, "  ");
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void dump(View view, StringBuilder out, String indent) {
        // An invisible or gone view drops its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The branch order matters: CompoundButton extends Button, which extends TextView, so
        // switches are tested before buttons and buttons before plain text.
        if (view instanceof WebView) {
            // pages is preferred because the shadow's last URL may be a javascript: call.
            String page = pages.containsKey(view) ? pages.get(view) : shadowOf((WebView) view).getLastLoadedUrl();
            out.append(indent).append("web page: ").append(page).append('\n');
        } else if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            // Every adapter row is inflated fresh with no view to reuse, so all items are listed,
            // not just those on screen.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                out.append(indent).append("row: ").append(texts(adapter.getView(i, null, (ViewGroup) view))).append('\n');
            }
        } else if (view instanceof RecyclerView) {
            // A RecyclerView only shows its attached children, so rows scrolled off screen are
            // missing here.
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                out.append(indent).append("row: ").append(texts(((RecyclerView) view).getChildAt(i))).append('\n');
            }
        } else if (view instanceof CompoundButton) {
            out.append(indent).append("switch: ").append(((CompoundButton) view).getText())
                    .append(((CompoundButton) view).isChecked() ? " [on]" : " [off]").append('\n');
        } else if (view instanceof Button) {
            out.append(indent).append("button: ").append(((Button) view).getText()).append('\n');
        } else if (view instanceof ImageButton) {
            // An ImageButton has no text, so it is named by name and marked when disabled.
            out.append(indent).append("button: ").append(name(view)).append(view.isEnabled() ? "" : " (disabled)").append('\n');
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty text views are skipped, so blank labels add no lines.
            if (text != null && text.length() > 0) {
                out.append(indent).append("text: ").append(text).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), out, indent);
            }
        }
    }

    private static String texts(View row) {
        StringBuilder out = new StringBuilder();
        dump(row, out, "");
        // The row's dump is flattened to one line: "text: A\nbutton: B\n" becomes "text: A |
        // button: B".
        return out.toString().trim().replace("\n", " | ");
    }

    private static String name(View view) {
        if (view.getContentDescription() != null) {
            return view.getContentDescription().toString();
        }
        // The content description comes first. Otherwise the resource entry name of the view's id
        // is used, or "(image)" when the view has no id.
        return view.getId() == View.NO_ID ? "(image)" : view.getResources().getResourceEntryName(view.getId());
    }

    private static String describe(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            // A chooser is described through the intent it wraps, with its title.
            return "chooser \"" + intent.getStringExtra(Intent.EXTRA_TITLE) + "\" for " + describe((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
        }
        StringBuilder out = new StringBuilder();
        // Explicit intents show their class name; implicit ones show their action.
        out.append(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        if (intent.getData() != null) {
            out.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            out.append(" type ").append(intent.getType());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                // Serializable values other than text, numbers and booleans print by class simple
                // name rather than by toString, so an ArrayList extra shows as ArrayList.
                out.append(' ').append(key).append('=').append(value instanceof java.io.Serializable
                        && !(value instanceof CharSequence || value instanceof Number || value instanceof Boolean)
                        ? value.getClass().getSimpleName() : value);
            }
        }
        return out.toString();
    }
}
