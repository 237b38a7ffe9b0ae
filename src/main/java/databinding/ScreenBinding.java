/*
 * Groups the five views of one screen tile, so code that binds a tile reaches them through fields
 * instead of repeated lookups.
 */
package databinding;

import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds the views of one main-screen tile (layout screen): the tile's root, its icon image and
 * icon container, the icon text (a font glyph or plain text) and the screen's title.
 */
public final class ScreenBinding {
    public final ConstraintLayout root;
    public final AppCompatImageView screenItemImage;
    public final RelativeLayout screenItemImageContainer;
    public final AppCompatTextView screenItemText;
    public final AppCompatTextView screenItemTitle;

    /**
     * The caller supplies all five views, and they are kept in final fields. The binding does no
     * inflating or lookup of its own, so its fields are exactly what was passed in, nulls
     * included.
     */
    public ScreenBinding(ConstraintLayout root, AppCompatImageView screenItemImage,
                         RelativeLayout screenItemImageContainer, AppCompatTextView screenItemText,
                         AppCompatTextView screenItemTitle) {
        this.root = root;
        this.screenItemImage = screenItemImage;
        this.screenItemImageContainer = screenItemImageContainer;
        this.screenItemText = screenItemText;
        this.screenItemTitle = screenItemTitle;
    }
}
