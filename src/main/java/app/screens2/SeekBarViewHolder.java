/*
 * Shows a register value on a seek bar. Its range comes from the second and third regs entries,
 * each either a literal integer or a register address whose value is read. SeekBar progress starts
 * at zero, so the bar's max and progress are stored offset by the minimum, and the touch handler
 * adds minValue back before writing. A write happens only when the thumb is released, and only if
 * the value differs from the last one read.
 */
package app.screens2;

import android.view.View;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.device.DataValue;
import app.device.ItemElementBinding;
import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.registers.Register;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;

public final class SeekBarViewHolder extends ScreenItemHolder {

    public final ItemElementBinding binding;   // View Binding reference; hold to access views
    public String address;
    public DataValue currentValue;
    public Register register;
    /**
     * Shared between refresh and the touch handler. It keeps its last value when the minimum
     * register cannot be read.
     */
    public int minValue = 0;

    public SeekBarViewHolder(View item) {
        super(item);
        SeekBar bar = ViewBindings.findChildViewById(item, R.id.item_element_seekbar_slider);
        if (bar == null) {
            String resourceName = item.getResources().getResourceName(R.id.item_element_seekbar_slider);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        this.binding = new ItemElementBinding((ConstraintLayout) item, bar);
    }

    @Override
    public final void refresh() {
        // Kept so the touch handler can skip writing a value that is unchanged.
        currentValue = readValue(address);
        if (null == currentValue) {
            return;
        }

        boolean minAddress;
        try {
            // An entry that parses as an integer is a literal bound; anything else, including
            // null, is treated as a register address.
            Integer.parseInt(content.getRegs().get(1));
            minAddress = true;
        } catch (NumberFormatException | NullPointerException e) {
            minAddress = false;
        }

        if (minAddress) {
            minValue = Integer.parseInt(content.getRegs().get(1));
        } else {
            final DataValue minDataValue = readValue(content.getRegs().get(1));
            if (minDataValue != null) {
                minValue = Integer.parseInt(minDataValue.format("0"));
            }
        }

        boolean maxAddress;
        try {
            Integer.parseInt(content.getRegs().get(2));
            maxAddress = true;
        } catch (NumberFormatException | NullPointerException e) {
            maxAddress = false;
        }

        // Example: min 10, max 50 and value 30 give bar max 40 and progress 20; releasing at
        // progress 25 writes "35".
        int maxValue;
        if (maxAddress)
            maxValue = Integer.parseInt(content.getRegs().get(2));
        else {
            final DataValue maxDataValue = readValue(content.getRegs().get(2));
            if (maxDataValue != null) {
                maxValue = Integer.parseInt(maxDataValue.format("0"));
            } else {
                // An unreadable maximum register falls back to 100.
                maxValue = 100;
            }

        }

        ((SeekBar) binding.element).setMax(maxValue-minValue);
        ((SeekBar) binding.element).setProgress(Integer.parseInt(currentValue.format("0")) - minValue);
    }

    @Override
    public final boolean bind(final CommunicationService service, final ScreenItemContent content) {
        if (!super.bind(service, content)) {
            return false;
        }
        // Exactly three entries: value address, minimum and maximum.
        if (null == this.content.getRegs() || 3 != this.content.getRegs().size()) {
            return false;
        }

        address = this.content.getRegs().get(0);
        if (null == address) {
            return false;
        }
        if (null == readValue(address)) {
            return false;
        }
        register = service.getRegister(address);
        if (null == register) {
            return false;
        }

        ((SeekBar) binding.element).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The progress is shifted back by minValue to get the register value.
                final String value = String.valueOf(seekBar.getProgress() + minValue);
                if (currentValue == null) {
                    // With no value read yet, any release is written.
                    service.addWriteRequest(null, address, new DataValue(register.getType(), value, register.getCharset()));
                } else {
                    // The comparison is on text, ignoring case, against the value read in refresh.
                    if (!value.equalsIgnoreCase(currentValue.toString())) {
                        service.addWriteRequest(null, address, new DataValue(register.getType(), value, register.getCharset()));
                    }
                }
            }
        });

        // refresh sets the range and position after the listener is attached.
        refresh();
        return true;
    }
}
