package app.layout.bind;

import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import ch.brimetra.connect.views.CustomButton;
import ch.brimetra.connect.views.FaButton;

/**
 * Views of the protect item (screen_item_protect), in lookup order; the fields are typed Object,
 * so callers cast.
 */
public final class ItemElementProtectBinding {
    public final Object root;
    public final Object changeButton;
    public final Object changeContainer;
    public final Object container;
    public final Object enableButton;
    public final Object enableContainer;
    public final Object iconButton;
    public final Object statusText;

    public ItemElementProtectBinding(
            final ConstraintLayout a,
            final CustomButton b,
            final RelativeLayout c,
            final RelativeLayout d,
            final CustomButton e,
            final RelativeLayout f,
            final FaButton g,
            final AppCompatTextView h
    ) {
        this.root = a;
        this.changeButton = b;
        this.changeContainer = c;
        this.container = d;
        this.enableButton = e;
        this.enableContainer = f;
        this.iconButton = g;
        this.statusText = h;
    }
}
