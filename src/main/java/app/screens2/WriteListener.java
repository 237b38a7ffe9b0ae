/*
 * Handles the register tool's type dropdown and write button. A selection sets the register's
 * type. A press stores the hex address, then queues a write of the value field's text using that
 * register's type.
 */
package app.screens2;

import app.device.DataValue;
import ch.brimetra.connect.views.CustomButton;
import ch.brimetra.connect.views.CustomDropdown;

public final class WriteListener implements CustomDropdown.Listener, CustomButton.Listener {
    public final RegisterViewHolder owner;

    public WriteListener(final RegisterViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onSelected(final String item) {
        owner.register.setType((String) owner.binding.typeDropdown.getSelectedItem());
    }

    @Override
    public final void onPressed() {
        owner.register.setAddress(owner.formattedValue());
        if (null != owner.binding.valueValue.getText()) {
            owner.service.addWriteRequest(null,
                    owner.registerName,
                    new DataValue(owner.register.getType(),
                            owner.binding.valueValue.getText().toString()));
        }
        // Focus leaves the value field after every press, even when nothing was written.
        owner.binding.valueValue.clearFocus();
    }
}
