/*
 * Drives a protection panel from five register addresses in the screen item's regs list: lock,
 * enable, change, disable and password, in that order. bind stores the addresses, requires the
 * first four to have readable values and the last four to resolve to Register objects, then wires
 * the enable button, icon and change button to click handlers that each receive this holder, and
 * draws the first state. refresh reads the enable and lock values and switches the icon, status
 * text and buttons among three states: enable "0"; enable non-zero with lock "0"; and both
 * non-zero.
 */
package app.screens2;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.device.DataValue;
import app.layout.bind.ItemElementProtectBinding;
import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.registers.Register;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;
import ch.brimetra.connect.views.CustomButton;
import ch.brimetra.connect.views.FaButton;

public final class ProtectViewHolder extends ScreenItemHolder {
    public final ItemElementProtectBinding binding;
    public final Context context;
    /**
     * Filled in by bind from regs entries 0 to 4; refresh reads only lockAddress and
     * enableAddress.
     */
    public String lockAddress;
    public String enableAddress;
    public String changeAddress;
    public String disableAddress;
    public String passwordAddress;
    /**
     * Resolved by bind from the matching addresses; the lock address gets no Register object.
     */
    public Register enableRegister;
    public Register changeRegister;
    public Register disableRegister;
    public Register passwordRegister;

    public ProtectViewHolder(View item) {
        super(item);
        // missingId always names the view about to be looked up, so the first null lookup falls
        // through the nesting to the throw with that view's id.
        int missingId = R.id.item_element_protect_change;
        CustomButton changeButton = ViewBindings.findChildViewById(item, R.id.item_element_protect_change);
        if (changeButton != null) {
            missingId = R.id.item_element_protect_change_container;
            RelativeLayout changeContainer = ViewBindings.findChildViewById(item,
                    R.id.item_element_protect_change_container);
            if (changeContainer != null) {
                missingId = R.id.item_element_protect_container;
                RelativeLayout container = ViewBindings.findChildViewById(item,
                        R.id.item_element_protect_container);
                if (container != null) {
                    missingId = R.id.item_element_protect_enable;
                    CustomButton enableButton = ViewBindings.findChildViewById(item,
                            R.id.item_element_protect_enable);
                    if (enableButton != null) {
                        missingId = R.id.item_element_protect_enable_container;
                        RelativeLayout enableContainer = ViewBindings.findChildViewById(item,
                                R.id.item_element_protect_enable_container);
                        if (enableContainer != null) {
                            missingId = R.id.item_element_protect_image;
                            FaButton iconButton = ViewBindings.findChildViewById(item,
                                    R.id.item_element_protect_image);
                            if (iconButton != null) {
                                missingId = R.id.item_element_protect_text;
                                AppCompatTextView statusText = ViewBindings.findChildViewById(item,
                                        R.id.item_element_protect_text);
                                if (statusText != null) {
                                    // Casting the root to ConstraintLayout throws
                                    // ClassCastException if the item layout has another root type.
                                    this.binding = new ItemElementProtectBinding((ConstraintLayout) item, changeButton,
                                            changeContainer, container, enableButton, enableContainer, iconButton,
                                            statusText);

                                    // Kept for the string lookups in refresh and bind.
                                    context = item.getContext();
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its package:type/name form for the message.
        String resourceName = item.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void refresh() {
        // With no enable value, the method returns without touching any view, so the previous
        // state stays on screen.
        DataValue result = readValue(enableAddress);
        if (null == result) {
            return;
        }

        // The value is compared by its string form, so only text exactly equal to "0" takes the
        // disabled branch; any other text, including an empty one, counts as enabled.
        if ("0".equals(result.toString())) { // Disabled
            ((FaButton) binding.iconButton).setEnabled(false);
            ((FaButton) binding.iconButton).setText("\uf023");

            ((AppCompatTextView) binding.statusText).setText(context.getString(R.string.protect_inactive));

            ((CustomButton) binding.enableButton).setText(context.getString(R.string.protect_enable));
            ((CustomButton) binding.enableButton).setVisibility(View.VISIBLE);
        } else {    // Enabled
            ((FaButton) binding.iconButton).setEnabled(true);

            // The lock register is read only in the enabled branch. A missing value here leaves
            // the icon already enabled and every other view as it was.
            result = readValue(lockAddress);
            if (null == result) {
                return;
            }

            // Lock "0": the enable button shows its disable label and the change button is shown,
            // and the early return skips the hiding of the change button at the end; any other
            // lock value hides the enable button.
            if ("0".equals(result.toString())) {
                ((FaButton) binding.iconButton).setText("\uf3c1");

                ((AppCompatTextView) binding.statusText).setText(context.getString(R.string.protect_lock));

                ((CustomButton) binding.enableButton).setText(context.getString(R.string.protect_disable));
                ((CustomButton) binding.enableButton).setVisibility(View.VISIBLE);
                ((CustomButton) binding.changeButton).setVisibility(View.VISIBLE);
                return;
            } else {
                ((FaButton) binding.iconButton).setText("\uf023");

                ((AppCompatTextView) binding.statusText).setText(context.getString(R.string.protect_unlock));

                ((CustomButton) binding.enableButton).setVisibility(View.GONE);
            }
        }

        ((CustomButton) binding.changeButton).setVisibility(View.GONE);
    }

    @Override
    public final boolean bind(CommunicationService service, ScreenItemContent content) {
        // Each failed check returns false before any view is touched, though address and register
        // fields set before the failing check keep their new values. this.content and this.service
        // below are the ones the base class holds after its bind.
        if (!super.bind(service, content)) {
            return false;
        }
        if (null == this.content.getRegs()) {
            return false;
        }
        // Exactly five addresses are accepted, in the order of the fields below.
        if (5 != this.content.getRegs().size()) {
            return false;
        }

        lockAddress = this.content.getRegs().get(0);
        if (null == lockAddress) {
            return false;
        }
        // The first four addresses must each have a readable value; the password address is only
        // checked for null and is never read.
        if (null == readValue(lockAddress)) {
            return false;
        }

        enableAddress = this.content.getRegs().get(1);
        if (null == enableAddress) {
            return false;
        }
        if (null == readValue(enableAddress)) {
            return false;
        }

        changeAddress = this.content.getRegs().get(2);
        if (null == changeAddress) {
            return false;
        }
        if (null == readValue(changeAddress)) {
            return false;
        }

        disableAddress = this.content.getRegs().get(3);
        if (null == disableAddress) {
            return false;
        }
        if (null == readValue(disableAddress)) {
            return false;
        }

        passwordAddress = this.content.getRegs().get(4);
        if (null == passwordAddress) {
            return false;
        }

        // Only the four action registers are resolved to Register objects.
        enableRegister = this.service.getRegister(enableAddress);
        if (null == enableRegister) {
            return false;
        }
        changeRegister = this.service.getRegister(changeAddress);
        if (null == changeRegister) {
            return false;
        }
        disableRegister = this.service.getRegister(disableAddress);
        if (null == disableRegister) {
            return false;
        }
        passwordRegister = this.service.getRegister(passwordAddress);
        if (null == passwordRegister) {
            return false;
        }

        ((CustomButton) binding.enableButton).setup("");
        ((CustomButton) binding.enableButton).setMessage(context.getString(R.string.protect_message));
        ((CustomButton) binding.enableButton).setListener(new ButtonClickHandler(this, 0));

        ((FaButton) binding.iconButton).setFaFont("solid");
        ((FaButton) binding.iconButton).setOnClickListener(new ClickDispatcher(2, this));

        ((CustomButton) binding.changeButton).setup(context.getResources().getString(R.string.protect_change));
        ((CustomButton) binding.changeButton).setListener(new ButtonClickHandler(this, 1));

        // refresh runs last, so it sees the addresses just stored and the buttons already wired.
        refresh();
        return true;
    }
}
