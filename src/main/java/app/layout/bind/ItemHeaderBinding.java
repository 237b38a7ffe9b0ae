/*
 * Holds a header item's views: the ConstraintLayout root, a count TextView, an icon and a subtitle
 * TextView; it has no bind method, so callers build it through the constructor.
 */
package app.layout.bind;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ItemHeaderBinding {
    public ItemHeaderBinding(
            ConstraintLayout root,
            TextView countText,
            ImageView icon,
            TextView subtitle,
            SearchDeviceBinding appBar
    ) {
        this.root = root;
        this.countText = countText;
        this.icon = icon;
        this.subtitle = subtitle;
    }

    public final ConstraintLayout root;
    public final TextView countText;
    public final ImageView icon;
    public final TextView subtitle;
}
