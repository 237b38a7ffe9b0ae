/*
 * Binds a picker item to two registers: the first holds the current selection and the second the
 * number of choices. bind reads the count once, installs an ActionListener and calls refresh.
 * refresh copies the title, count and selection into the CustomPicker and its value label. The
 * stored selection is zero-based and is shown one higher.
 */
package app.screens2;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.util.ViewUtils;

import app.device.DataValue;
import app.binding.PickerBinding;

import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;
import ch.brimetra.connect.views.CustomPicker;
import ch.brimetra.connect.views.FaTextView;
import ch.brimetra.connect.views.PickerClickListener;

public final class PickerItemHolder extends ScreenItemHolder {

    public final PickerBinding binding;

    public String regName;

    public int maxValue;

    public PickerItemHolder(View itemView) {
        super(itemView);
        binding = bind(itemView);
    }

    /**
     * Views are looked up in order and id keeps the last one tried, so the exception names the
     * first view that is missing.
     */
    private PickerBinding bind(View itemView) {
        int id = R.id.item_element_picker;
        CustomPicker picker = ViewBindings.findChildViewById(itemView, id);
        if (picker != null) {
            id = R.id.item_element_picker_icon;
            FaTextView icon = ViewBindings.findChildViewById(itemView, id);
            if (icon != null) {
                id = R.id.item_element_picker_value;
                TextView valueView = ViewBindings.findChildViewById(itemView, id);
                if (valueView != null) {
                    return new PickerBinding((ConstraintLayout) itemView,
                            picker, icon, valueView);
                }
            }
        }
        String missingId = itemView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public final void refresh() {
        // Without a value for the selection register, the picker keeps what it showed before.
        DataValue value = readValue(regName);
        if(value == null) {
            return;
        }
        CustomPicker picker = (CustomPicker) binding.picker;
        String text = content.getText();
        int selected = Integer.parseInt(value.format("0"));
        if (text != null) {
            picker.title = ViewUtils.localize(picker.getContext(), text);
        }
        picker.maxValue = maxValue;
        // Converts the zero-based register value to a one-based display, so a stored 0 shows as 1.
        picker.selectedValue = selected + 1;
        ((TextView) picker.findViewById(R.id.item_element_picker_value)).setText(String.valueOf(picker.selectedValue));
        // More than one option: show the selector icon and open the choice on click
        if (maxValue > 1) {
            FaTextView icon = picker.findViewById(R.id.item_element_picker_icon);
            icon.setFaFont("solid");
            icon.setText("\uf0dc");
            icon.setGravity(Gravity.END);
            picker.setOnClickListener(new PickerClickListener(picker));
        }
    }

    @Override
    public final boolean bind(CommunicationService service, ScreenItemContent content) {
        if(!super.bind(service, content)) {
            return false;
        }
        // Exactly two registers are required. If the count register has no value the bind fails,
        // since maxValue cannot be known.
        if(null == this.content.getRegs() || 2 != this.content.getRegs().size()) {
            return false;
        }
        DataValue value = readValue(this.content.getRegs().get(1));
        if(value == null) {
            return false;
        }
        regName = this.content.getRegs().get(0);
        // The count is read only here, so later changes to it reach the picker only after another
        // bind.
        maxValue = Integer.parseInt(value.format("0"));
        ((CustomPicker) binding.picker).setListener(new ActionListener(this));
        refresh();
        return true;
    }

}
