/*
 * Plain holder for the views of the protect item; the caller finds them and passes them in, and
 * nothing is looked up or checked here.
 */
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

    /**
     * Each field keeps the argument of the same name. Cast it back to that parameter's type, for
     * example CustomButton for changeButton and enableButton, FaButton for iconButton and
     * AppCompatTextView for statusText.
     */
    public ItemElementProtectBinding(
            final ConstraintLayout root,
            final CustomButton changeButton,
            final RelativeLayout changeContainer,
            final RelativeLayout container,
            final CustomButton enableButton,
            final RelativeLayout enableContainer,
            final FaButton iconButton,
            final AppCompatTextView statusText
    ) {
        this.root = root;
        this.changeButton = changeButton;
        this.changeContainer = changeContainer;
        this.container = container;
        this.enableButton = enableButton;
        this.enableContainer = enableContainer;
        this.iconButton = iconButton;
        this.statusText = statusText;
    }
}
