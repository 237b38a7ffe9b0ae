/*
 * Shows a hint icon for a screen item and keeps the localized hint text plus one display string
 * per listed register, for the click handler attached in bind. bind creates the values list before
 * its first refresh, and refresh relies on that list existing.
 */
package app.screens2;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.device.DataValue;
import app.device.ItemElementBinding;
import app.util.ViewUtils;

import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;

import java.util.LinkedList;

public final class HintItemHolder extends ScreenItemHolder {

    public final ItemElementBinding binding;
    public String hintText;
    public LinkedList values;

    public HintItemHolder(View itemView) {
        super(itemView);
        binding = bind(itemView);
    }

    private ItemElementBinding bind(View itemView) {
        int id = R.id.item_element_hint;
        // A missing hint view fails at once, with the resource name in the message.
        ImageView hintView = ViewBindings.findChildViewById(itemView, id);
        if (hintView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(itemView.getResources().getResourceName(id)));
        }
        return new ItemElementBinding((ConstraintLayout) itemView, hintView);
    }

    @Override
    public final void refresh() {
        if(content.getRegs() == null) {
            return;
        }
        // The list is rebuilt on each refresh, in register order. A register without a value shows
        // "---", and every other register shows its value formatted with "0".
        values.clear();
        for(String name : content.getRegs()) {
            DataValue value = readValue(name);
            if(value == null) {
                values.add("---");
            } else {
                values.add(this.service.getValue(name).format("0"));
            }
        }
    }

    @Override
    public final boolean bind(CommunicationService service, ScreenItemContent content) {
        if(!super.bind(service, content)) {
            return false;
        }
        hintText = ViewUtils.localize(itemView.getContext(), this.content.getText());
        values = new LinkedList<>();
        refresh();
        ((ImageView) binding.element).setOnClickListener(new ClickDispatcher(1, this));
        return true;
    }

}
