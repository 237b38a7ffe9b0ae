package app.screens;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ch.brimetra.connect.R;
import ch.brimetra.connect.views.CustomTextbox;

import app.device.ItemElementBinding;

/**
 * Row shown in place of a content holder that failed to bind; it shows the no_current_data string.
 */
public final class NoDataHolder extends RecyclerView.ViewHolder {
    public NoDataHolder(final View a) {
        super(a);

        final ItemElementBinding b = ItemElementBinding.bindTextbox(a);
        ((CustomTextbox) b.element).setText(a.getContext().getString(R.string.no_current_data));
        ((CustomTextbox) b.element).configure(null, false);

        setIsRecyclable(false);
    }
}
