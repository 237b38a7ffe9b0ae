/*
 * A text view that sets its typeface by style name. Fonts are loaded from the app's assets once
 * and shared through a static map. FaButton also uses getFaTypeface. The first request for a style
 * scans the asset folder, and later requests return the cached result.
 */
package ch.brimetra.connect.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.io.IOException;
import java.util.HashMap;

/**
 * Text view showing Font Awesome glyphs; the solid style unless setFaFont picks another.
 */
public class FaTextView extends AppCompatTextView {
    /**
     * Typefaces loaded so far, by style name.
     */
    static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public FaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFaFont("solid");
    }

    /**
     * name is the style, e.g. "solid", "regular" or "brands".
     */
    public void setFaFont(String name) {
        Typeface typeface = getFaTypeface(getContext(), name);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * The font of the style name from the assets folder fa/, whose files are named after the
     * style, e.g. fa-5.8-solid-900.otf; null when there is none.
     */
    static Typeface getFaTypeface(Context context, String name) {
        // The map is static and shared by every view, so each lookup and insert happens under its
        // lock.
        synchronized (typefaces) {
            if (!typefaces.containsKey(name)) {
                Typeface typeface = null;
                try {
                    String[] files = context.getAssets().list("fa");
                    if (files != null) {
                        for (String file : files) {
                            // Matching "-name-" rather than the bare name requires dashes around
                            // the style. When several files match, the first one listed wins.
                            if (file.contains("-" + name + "-")) {
                                typeface = Typeface.createFromAsset(context.getAssets(), "fa/" + file);
                                break;
                            }
                        }
                    }
                } catch (IOException ignored) {
                }
                // A null result is cached too, so a missing style or an unreadable asset folder is
                // not scanned again on later calls.
                typefaces.put(name, typeface);
            }
            return typefaces.get(name);
        }
    }
}
