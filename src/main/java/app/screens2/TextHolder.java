/*
 * Screen item holder that shows a static text, passed through localize so that a string resource
 * name is replaced by that string.
 */
package app.screens2;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import app.util.ViewUtils;
import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;

/**
 * Holder for a text item (type 5): shows the item's text, localized when it names a string
 * resource.
 */
public final class TextHolder extends ScreenItemHolder {

    public final TextView textView;

    /**
     * The layout must contain item_element_text; otherwise this throws naming that ID.
     */
    public TextHolder(View itemView) {
        super(itemView);
        // The view is found once here, so bind only has to set the text.
        textView = ViewBindings.findChildViewById(itemView, R.id.item_element_text);
        if (textView == null) {
            String missingId = itemView.getResources().getResourceName(R.id.item_element_text);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
    }

    @Override
    public final boolean bind(CommunicationService service, ScreenItemContent content) {
        if (!super.bind(service, content)) {
            return false;
        }
        // Reads this.content after super.bind succeeds, not the parameter; a null text stays null
        // through localize.
        textView.setText(ViewUtils.localize(itemView.getContext(), this.content.getText()));
        return true;
    }
}
