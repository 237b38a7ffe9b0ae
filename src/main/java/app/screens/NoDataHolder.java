/*
 * Shows a fixed no-current-data message in a textbox item. The constructor binds the textbox, sets
 * the string resource, calls configure with null and false, and marks the holder non-recyclable so
 * RecyclerView never reuses it.
 */
package app.screens;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ch.brimetra.connect.R;
import ch.brimetra.connect.views.CustomTextbox;

import app.device.ItemElementBinding;

public final class NoDataHolder extends RecyclerView.ViewHolder {
    public NoDataHolder(final View itemView) {
        super(itemView);

        final ItemElementBinding binding = ItemElementBinding.bindTextbox(itemView);
        ((CustomTextbox) binding.element).setText(itemView.getContext().getString(R.string.no_current_data));
        ((CustomTextbox) binding.element).configure(null, false);

        setIsRecyclable(false);
    }
}
