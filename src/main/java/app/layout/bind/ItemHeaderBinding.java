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
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    public final ConstraintLayout a;
    public final TextView b;
    public final ImageView c;
    public final TextView d;
}
