/*
 * Handles the register tool's address format dropdown and its read button. Switching format
 * converts the address text between hex and decimal and swaps the input type and filters to match.
 * Pressing read stores the address on the register in hex form and asks the service to read it.
 */
package app.screens2;

import android.text.InputFilter;
import android.text.InputType;

import ch.brimetra.connect.views.CustomButton;
import ch.brimetra.connect.views.CustomDropdown;

public final class ReadListener implements CustomDropdown.Listener, CustomButton.Listener {
    public final RegisterViewHolder owner;

    public ReadListener(final RegisterViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onSelected(final String item) {
        String currentValue = "0";
        if (null != owner.binding.addressValue.getText()) {
            currentValue = owner.binding.addressValue.getText().toString();
        }
        switch (item) {
            // -------------- HEXADECIMAL SELECTED --------------
            case "HEX": {
                owner.binding.addressValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                InputFilter[] filters = new InputFilter[]{owner.hexFilter, new InputFilter.LengthFilter(4)};
                owner.binding.addressValue.setFilters(filters);
                // Example: "255" becomes "ff"; an empty field is left empty.
                if (currentValue.length() > 0) {
                    owner.binding.addressValue.setText(Integer.toHexString(Integer.parseInt(currentValue)));
                }
                break;
            }
            // -------------- DECIMAL SELECTED --------------
            case "DEC": {
                owner.binding.addressValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                InputFilter[] filters = new InputFilter[]{owner.decimalFilter};
                owner.binding.addressValue.setFilters(filters);
                if (currentValue.length() > 0) {
                    // Example: "FF" parsed in base 16 gives "255"; the text is assumed to be hex
                    // from the previous mode.
                    owner.binding.addressValue.setText(String.valueOf(Integer.parseInt(currentValue, 16)));
                }
                break;
            }
        }
    }

    @Override
    public final void onPressed() {
        // formattedValue returns the address in hex whichever format is shown.
        owner.register.setAddress(owner.formattedValue());
        owner.service.readRegister(null, owner.registerName);
    }
}
