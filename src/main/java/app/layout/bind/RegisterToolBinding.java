/*
 * Plain holder for the register tool views, typed with their concrete view classes so that no cast
 * is needed.
 */
package app.layout.bind;

import ch.brimetra.connect.views.CustomButton;
import ch.brimetra.connect.views.CustomDropdown;
import ch.brimetra.connect.views.CustomTextbox;

/**
 * The views of the register tool item (screen_item_register_tool) that RegisterViewHolder uses:
 * the address base dropdown and address text, the read and write buttons, the data type dropdown
 * and the value text.
 */
public final class RegisterToolBinding {
    public final CustomDropdown addressType;
    public final CustomTextbox addressValue;
    public final CustomButton readButton;
    public final CustomButton writeButton;
    public final CustomDropdown typeDropdown;
    public final CustomTextbox valueValue;

    /**
     * The caller finds the views; none of them is checked for null here.
     */
    public RegisterToolBinding(CustomDropdown addressType, CustomTextbox addressValue, CustomButton readButton,
                               CustomButton writeButton, CustomDropdown typeDropdown, CustomTextbox valueValue) {
        this.addressType = addressType;
        this.addressValue = addressValue;
        this.readButton = readButton;
        this.writeButton = writeButton;
        this.typeDropdown = typeDropdown;
        this.valueValue = valueValue;
    }
}
