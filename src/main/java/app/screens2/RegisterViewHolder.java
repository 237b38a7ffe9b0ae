/*
 * Builds a register tool row: an address field with a hex/decimal switch, a data type dropdown, a
 * value field, and read and write buttons, all tied to one named register from the screen item.
 * bind looks up that register, fills in its address as hex and its type, and attaches ReadListener
 * and WriteListener instances, one of each kind to a dropdown and one to a button. Both listeners
 * write the edited address back to the register through formattedValue before reading or writing.
 * refresh only shows the register's current value in the value field.
 */
package app.screens2;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.device.DataValue;
import app.layout.bind.RegisterToolBinding;
import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.registers.Register;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;
import ch.brimetra.connect.views.CustomButton;
import ch.brimetra.connect.views.CustomDropdown;
import ch.brimetra.connect.views.CustomTextbox;

public final class RegisterViewHolder extends ScreenItemHolder {

    /**
     * Type names offered by the type dropdown; the register's own type is passed as the first
     * selection.
     */
    public static final String[] DATA_TYPES = {"F32", "U16", "U32", "S16", "S32"};

    public Register register;
    public String registerName;
    /**
     * Used while the address is shown in decimal. It rejects any edit whose result exceeds 65535,
     * the same range that four hex digits allow in hex mode.
     */
    public final UInt16InputFilter decimalFilter = new UInt16InputFilter();
    /**
     * Used in hex mode together with a four-character length limit, so the address stays within
     * FFFF.
     */
    public final HexInputFilter hexFilter = new HexInputFilter();
    public final RegisterToolBinding binding; //View Binding reference; hold to access views

    public RegisterViewHolder(View item) {
        super(item);
        // missingId always names the view about to be looked up, so the first null lookup reaches
        // the throw with that view's id.
        int missingId = R.id.item_register_tool_address_container;
        if (ViewBindings.findChildViewById(item, R.id.item_register_tool_address_container) != null) {
            missingId = R.id.item_register_tool_address_title;
            if (ViewBindings.findChildViewById(item, R.id.item_register_tool_address_title) != null) {
                missingId = R.id.item_register_tool_address_type;
                CustomDropdown addressType = ViewBindings.findChildViewById(item,
                        R.id.item_register_tool_address_type);
                if (addressType != null) {
                    missingId = R.id.item_register_tool_address_type_container;
                    if (ViewBindings.findChildViewById(item,
                            R.id.item_register_tool_address_type_container) != null) {
                        missingId = R.id.item_register_tool_address_value;
                        CustomTextbox addressValue = ViewBindings.findChildViewById(item,
                                R.id.item_register_tool_address_value);
                        if (addressValue != null) {
                            missingId = R.id.item_register_tool_button_container;
                            if (ViewBindings.findChildViewById(item,
                                    R.id.item_register_tool_button_container) != null) {
                                missingId = R.id.item_register_tool_button_read;
                                CustomButton readButton = ViewBindings.findChildViewById(item,
                                        R.id.item_register_tool_button_read);
                                if (readButton != null) {
                                    missingId = R.id.item_register_tool_button_write;
                                    CustomButton writeButton = ViewBindings.findChildViewById(item,
                                            R.id.item_register_tool_button_write);
                                    if (writeButton != null) {
                                        missingId = R.id.item_register_tool_type;
                                        CustomDropdown typeDropdown = ViewBindings.findChildViewById(item,
                                                R.id.item_register_tool_type);
                                        if (typeDropdown != null) {
                                            missingId = R.id.item_register_tool_type_container;
                                            if (ViewBindings.findChildViewById(item,
                                                    R.id.item_register_tool_type_container) != null) {
                                                missingId = R.id.item_register_tool_type_dropdown_container;
                                                if (ViewBindings.findChildViewById(item,
                                                        R.id.item_register_tool_type_dropdown_container) != null) {
                                                    missingId = R.id.item_register_tool_type_title;
                                                    if (ViewBindings.findChildViewById(item,
                                                            R.id.item_register_tool_type_title) != null) {
                                                        missingId = R.id.item_register_tool_value_container;
                                                        if (ViewBindings.findChildViewById(item,
                                                                R.id.item_register_tool_value_container) != null) {
                                                            missingId = R.id.item_register_tool_value_title;
                                                            if (ViewBindings.findChildViewById(item,
                                                                    R.id.item_register_tool_value_title) != null) {
                                                                missingId = R.id.item_register_tool_value_value;
                                                                CustomTextbox valueValue = ViewBindings
                                                                        .findChildViewById(item,
                                                                                R.id.item_register_tool_value_value);
                                                                if (valueValue != null) {
                                                                    // The root view must be a ConstraintLayout
                                                                    ConstraintLayout root = (ConstraintLayout) item;
                                                                    // The binding keeps only six views; the container
                                                                    // and title lookups above only make the constructor
                                                                    // fail when those views are absent.
                                                                    this.binding = new RegisterToolBinding(addressType,
                                                                            addressValue, readButton, writeButton,
                                                                            typeDropdown, valueValue);
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the id in package:type/name form for the message.
        String message = "Missing required view with ID: ".concat(item.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    @Override
    public final void refresh() {
        // Both a missing value and a value that format cannot render show the no_current_data
        // text.
        final DataValue value = readValue(registerName);
        if (null == value) {
            // The fallback text comes from the service's application context, not the item's
            // context.
            binding.valueValue.setText(service.getApplicationContext().getString(R.string.no_current_data));
        } else {
            binding.valueValue.setText(value.format(service.getApplicationContext().getString(R.string.no_current_data)));
        }
    }

    @Override
    public final boolean bind(final CommunicationService service, final ScreenItemContent content) {
        if (!super.bind(service, content)) {
            return false;
        }
        if (null == this.content.getRegs()) {
            return false;
        }
        // Exactly one register name is accepted. Unlike the other holders, its value need not be
        // readable yet, because refresh handles a missing value.
        if (1 != this.content.getRegs().size()) {
            return false;
        }

        registerName = this.content.getRegs().get(0);
        // Without a Register object, neither the address nor the type can be shown or edited, so
        // bind fails.
        register = this.service.getRegister(registerName);
        if (null == register) {
            return false;
        }

        binding.valueValue.configure("STRING<\\d+>", true);

        // The register keeps its address as hex text, and formattedValue writes it back in that
        // form. So the field starts in hex mode with the hex filter and a four-character limit,
        // and the dropdown default below must stay HEX to match.
        binding.addressValue.setText(register.getAddress());
        binding.addressValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        InputFilter[] filters = new InputFilter[]{hexFilter, new android.text.InputFilter.LengthFilter(4)};
        binding.addressValue.setFilters(filters);
        binding.addressType.setup("HEX", new String[]{"HEX", "DEC"});
        // Each dropdown and button gets its own listener instance, but all of them hold this
        // holder and share its register and bindings.
        binding.addressType.setListener(new ReadListener(this));
        binding.typeDropdown.setup(register.getType(), DATA_TYPES);
        binding.typeDropdown.setListener(new WriteListener(this));

        binding.readButton.setup(this.service.getApplicationContext().getString(R.string.dialog_button_read));
        binding.readButton.setListener(new ReadListener(this));
        binding.writeButton.setup(this.service.getApplicationContext().getString(R.string.dialog_button_write));
        // The write button and the type dropdown both use WriteListener, so a write uses whichever
        // type was last selected.
        binding.writeButton.setListener(new WriteListener(this));

        // refresh fills the value field once the register is known.
        refresh();
        return true;
    }

    /**
     * Returns the address text in hex: unchanged in hex mode, converted from decimal in DEC mode,
     * for example "4096" gives "1000". Null text becomes "0", and an empty field is returned as
     * is.
     */
    public final String formattedValue() {
        String value = "0";
        if (null != binding.addressValue.getText()) {
            value = binding.addressValue.getText().toString();
        }
        if (binding.addressType.getCurrentSelected().equals("DEC") && value.length() > 0) {
            // Integer.toHexString gives lower-case digits, while typed hex is upper-cased by the
            // hex filter.
            return Integer.toHexString(Integer.parseInt(value));
        } else {
            return value;
        }
    }
}
