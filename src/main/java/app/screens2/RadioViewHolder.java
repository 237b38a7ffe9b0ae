/*
 * Shows a register's value as a row of radio buttons built from a combo looked up by the item's
 * text, plus one extra button when the combo has an other entry. bind rebuilds the buttons on each
 * call, and refresh checks the button whose item bytes equal the register's current bytes. Writes
 * go through RadioCheckListener. refresh detaches it while setting the check, so a check set by
 * code is not written back to the register.
 */
package app.screens2;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBindings;
import app.device.DataValue;
import app.device.ItemElementBinding;
import app.util.ViewUtils;
import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.combos.ComboItem;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;

import java.util.Arrays;

public final class RadioViewHolder extends ScreenItemHolder {
    public final ItemElementBinding binding; //View Binding reference; hold to access views
    public String address;
    /**
     * When true, the last button stands for the combo's other entry.
     */
    public boolean hasOther;
    public RadioButton[] radioButtons;
    /**
     * Created once per holder and re-attached after each refresh.
     */
    public final RadioCheckListener checkListener = new RadioCheckListener(this);

    public RadioViewHolder(View item) {
        super(item);
        RadioGroup group = ViewBindings.findChildViewById(item, R.id.item_element_radio);
        if (group == null) {
            String resourceName = item.getResources().getResourceName(R.id.item_element_radio);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        this.binding = new ItemElementBinding((ConstraintLayout) item, group);
        this.hasOther = false;
    }

    @Override
    public final void refresh() {
        ((RadioGroup) binding.element).setOnCheckedChangeListener(null);
        // A missing value leaves the current check alone.
        final DataValue value = readValue(address);
        if (null != value) {
            boolean matched = false;
            // Items are matched on their parsed bytes, so if two items parse to equal bytes, the
            // first one wins.
            for (int i = 0; i < service.registerMap.getCombo(content.getText()).getItems().size(); i++) {
                byte[] data = ViewUtils.parseBytes(service.registerMap.getCombo(content.getText()).getItems().get(i).getValue());
                if (Arrays.equals(data, value.getBytes())) {
                    radioButtons[i].setChecked(true);
                    matched = true;
                    break;
                }
            }
            // No item matched: fall back to the "other" button if there is one
            if (!matched && hasOther) {
                // The other button sits right after the items, at index count.
                radioButtons[service.registerMap.getCombo(content.getText()).getItems().size()].setChecked(true);
            }
        }
        ((RadioGroup) binding.element).setOnCheckedChangeListener(checkListener);
    }

    @Override
    public final boolean bind(final CommunicationService service, final ScreenItemContent content) {
        if (!super.bind(service, content)) {
            return false;
        }
        if (null == this.content.getRegs() || 0 == this.content.getRegs().size()) {
            return false;
        }
        // The combo is found by the item's text, not by the register address.
        if (null == service.registerMap.getCombo(this.content.getText())) {
            return false;
        }

        address = this.content.getRegs().get(0);
        if (null == address) {
            return false;
        }
        // The register must already have a value before any button is built.
        if (null == readValue(address)) {
            return false;
        }
        if (null == service.registerMap.getCombo(this.content.getText()).getItems()) {
            return false;
        }

        final int count = service.registerMap.getCombo(this.content.getText()).getItems().size();

        hasOther = false;
        if (service.registerMap.getCombo(this.content.getText()).getOther() != null) {
            hasOther = true;
        }

        // Example: a combo with 3 items and an other entry gives 4 buttons with ids 0 to 3, where
        // id 3 is other.
        radioButtons = new RadioButton[count + (hasOther ? 1 : 0)];
        // The buttons of an earlier bind go, with their check, before the new ones are added.
        ((RadioGroup) binding.element).setOnCheckedChangeListener(null);
        ((RadioGroup) binding.element).removeAllViews();
        ((RadioGroup) binding.element).clearCheck();

        // With weight 1 every button gets an equal share of the row, and all of them share this one
        // params object.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for (int i = 0; i < radioButtons.length; i++) {
            radioButtons[i] = new RadioButton(((RadioGroup) binding.element).getContext());
            radioButtons[i].setLayoutParams(params);
            // With the button drawable removed, each choice shows only the selector background and
            // its centred text.
            radioButtons[i].setButtonDrawable(null);
            radioButtons[i].setBackground(itemView.getContext().getDrawable(R.drawable.radio_button_selector));
            radioButtons[i].setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.item_radio_button_tint));
            radioButtons[i].setGravity(Gravity.CENTER);
            radioButtons[i].setChecked(false);

            // Ids are array indexes; RadioCheckListener relies on this to map a checked id back to
            // an item.
            radioButtons[i].setId(i);

            ComboItem comboItem;
            if (i < count) {
                comboItem = service.registerMap.getCombo(this.content.getText()).getItems().get(i);
            } else {
                comboItem = service.registerMap.getCombo(this.content.getText()).getOther();
            }

            final String text = comboItem.getText();
            radioButtons[i].setText(ViewUtils.localize(itemView.getContext(), text));
            ((RadioGroup) binding.element).addView(radioButtons[i]);
        }

        // refresh sets the first check and attaches the listener that was removed above.
        refresh();
        return true;
    }
}
