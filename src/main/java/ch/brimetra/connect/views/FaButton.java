/*
 * A button whose typeface comes from FaTextView's shared per-style cache, so buttons and text
 * views reuse the same loaded fonts. The constructor applies the solid style. A style with no font
 * leaves the current typeface in place.
 */
package ch.brimetra.connect.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button showing a Font Awesome glyph; the solid style unless setFaFont picks another.
 */
public class FaButton extends AppCompatButton {
    public FaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFaFont("solid");
    }

    /**
     * name is the style, e.g. "solid", "regular" or "brands" (see FaTextView.getFaTypeface).
     */
    public void setFaFont(String name) {
        Typeface typeface = FaTextView.getFaTypeface(getContext(), name);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
