/*
 * Builds state-list icons whose two layers start as placeholders and are swapped for bitmaps when
 * Picasso delivers them. getDrawable creates both drawables and starts both loads. Each load keeps
 * a strong reference to its Target in pendingTargets until the load succeeds or fails; without it,
 * the target could be collected and its layer would never update.
 */
package de.solnebex.dranevan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.StateSet;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.jdneuhaus.airhoists.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Content icons loaded from their URLs by Picasso.
 */
public class PicassoUtils {

    /**
     * The id given to the single placeholder layer, so onBitmapLoaded can replace that layer by
     * id.
     */
    private static final int ICON_LAYER = 1;

    /** Picasso holds its targets weakly; these stay here until their bitmap has arrived. */
    private static final Set<Target> pendingTargets = new HashSet<>();

    /**
     * A state drawable like AppConstants.getContentIconDrawable: selected, pressed and checked show
     * the pressed icon, any other state the normal icon. Both show a placeholder until Picasso has
     * loaded their bitmap off the main thread. A missing URL is replaced by the other one.
     */
    public static Drawable getDrawable(Context context, String iconUrl, String iconPressedUrl) {
        // For example, an empty iconUrl with iconPressedUrl "p" gives both "p". If both are
        // missing, load skips them and the placeholders remain.
        if (iconUrl == null || iconUrl.isEmpty()) {
            iconUrl = iconPressedUrl;
        }
        if (iconPressedUrl == null || iconPressedUrl.isEmpty()) {
            iconPressedUrl = iconUrl;
        }
        LayerDrawable icon = placeholder(context, R.drawable.card_icon_placeholder);
        LayerDrawable iconPressed = placeholder(context, R.drawable.card_icon_placeholder_pressed);

        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the wild card must stay last.
        states.addState(new int[]{android.R.attr.state_selected}, iconPressed);
        states.addState(new int[]{android.R.attr.state_pressed}, iconPressed);
        states.addState(new int[]{android.R.attr.state_checked}, iconPressed);
        states.addState(StateSet.WILD_CARD, icon);

        load(context, iconUrl, icon);
        load(context, iconPressedUrl, iconPressed);
        return states;
    }

    private static LayerDrawable placeholder(Context context, int placeholderId) {
        LayerDrawable layer = new LayerDrawable(new Drawable[]{ContextCompat.getDrawable(context, placeholderId)});
        layer.setId(0, ICON_LAYER);
        return layer;
    }

    private static void load(final Context context, String url, final LayerDrawable layer) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Replacing the layer and invalidating it makes the state drawable redraw with the
                // bitmap.
                layer.setDrawableByLayerId(ICON_LAYER, new BitmapDrawable(context.getResources(), bitmap));
                layer.invalidateSelf();
                pendingTargets.remove(this);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // On failure, the placeholder stays in place.
                pendingTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // The target is added before loading because Picasso can deliver a memory-cached bitmap
        // during into(). The anonymous target compares by identity, so remove(this) drops exactly
        // this entry.
        pendingTargets.add(target);
        Picasso.with(context).load(url).into(target);
    }
}
