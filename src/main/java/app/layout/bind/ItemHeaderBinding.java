package app.layout.bind;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Plain holder for header views with no bind method; callers pass views already looked up.
 */
public final class ItemHeaderBinding {
    public ItemHeaderBinding(
            ConstraintLayout a,
            TextView b,
            ImageView c,
            TextView d,
            SearchDeviceBinding e
    ) {
        this.root = a;
        this.countText = b;
        this.icon = c;
        this.subtitle = d;
    }

    public final ConstraintLayout root;
    public final TextView countText;
    public final ImageView icon;
    public final TextView subtitle;
}
