/*
 * Shows a static image whose drawable is chosen by name: the item text is localized and looked up
 * as a drawable resource.
 */
package app.screens2;

import android.view.View;
import android.widget.ImageView;

import app.device.ItemElementBinding;

import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;

import app.util.ViewUtils;

public final class ImageItemHolder extends ScreenItemHolder {

    public final ItemElementBinding binding;

    public ImageItemHolder(View itemView) {
        super(itemView);
        binding = ItemElementBinding.bindImage(itemView);
    }

    @Override
    public final boolean bind(CommunicationService service, ScreenItemContent content) {
        if(!super.bind(service, content)) {
            return false;
        }
        int resourceId = ViewUtils.getDrawableId(itemView.getContext(), ViewUtils.localize(itemView.getContext(), this.content.getText()));
        // A resource id of 0 means no drawable has that name, so bind reports failure instead of
        // showing an empty image.
        if(resourceId != 0) {
            ((ImageView) binding.element).setImageResource(resourceId);
            return true;
        }
        return false;
    }

}
