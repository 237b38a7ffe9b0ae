package app.screens2;

import app.device.DataValue;
import ch.brimetra.connect.views.CustomButton;
import ch.brimetra.connect.views.CustomDropdown;

/**
 * Handles the data type dropdown and the write button of RegisterViewHolder.
 */
public final class WriteListener implements CustomDropdown.Listener, CustomButton.Listener {
    public final RegisterViewHolder screen;

    public WriteListener(final RegisterViewHolder owner) {
        this.screen = owner;
    }

    @Override
    public final void onSelected(final String item) {
        // The chosen type is applied to the register at once, so the next write uses it.
        screen.register.setType((String) screen.binding.typeDropdown.getSelectedItem());
    }

    @Override
    public final void onPressed() {
        // The address is stored in hex form first. When the text is null nothing is written, but
        // focus is still cleared.
        screen.register.setAddress(screen.formattedValue());
        if (null != screen.binding.valueValue.getText()) {
            screen.service.addWriteRequest(null,
                    screen.registerName,
                    new DataValue(screen.register.getType(),
                            screen.binding.valueValue.getText().toString()));
        }
        screen.binding.valueValue.clearFocus();
    }
}
