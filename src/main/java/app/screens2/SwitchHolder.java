/*
 * Screen item holder that ties a switch to one register. bind requires a register with a cached
 * value, installs the click dispatcher and then calls refresh. refresh stores the cached value in
 * value, which the dispatcher reads to build the next write, and then sets the switch from it.
 * Because bind calls refresh before returning, value is filled before the bound item can be
 * tapped.
 */
package app.screens2;

import android.view.View;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.device.DataValue;
import app.device.ItemElementBinding;
import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContentBitmask;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;

/**
 * Holder for a switch item (type 9) bound to the first listed register. With a bit mask the
 * switch shows and sets the masked bits, otherwise the whole value (0 off, other on); an inverted
 * mask swaps on and off. A tap writes through ClickDispatcher kind 4.
 */
public final class SwitchHolder extends ScreenItemHolder {

    public final ItemElementBinding binding;
    public String registerName;
    /**
     * The last value read, or written by a masked toggle; ClickDispatcher builds the next write
     * from it.
     */
    public DataValue value;

    public SwitchHolder(View itemView) {
        super(itemView);
        // The switch is looked up here rather than through ItemElementBinding; a missing switch
        // throws, naming its ID.
        Switch toggle = ViewBindings.findChildViewById(itemView, R.id.item_element_switch);
        if (toggle == null) {
            String missingId = itemView.getResources().getResourceName(R.id.item_element_switch);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        binding = new ItemElementBinding((ConstraintLayout) itemView, toggle);
    }

    /**
     * Fails without a register or without a cached value for it.
     */
    @Override
    public final boolean bind(CommunicationService service, ScreenItemContent content) {
        if (!super.bind(service, content)) {
            return false;
        }
        if (this.content.getRegs() == null || this.content.getRegs().size() == 0) {
            return false;
        }
        registerName = this.content.getRegs().get(0);
        if (registerName == null || readValue(registerName) == null) {
            return false;
        }
        ((Switch) binding.element).setOnClickListener(new ClickDispatcher(4, this));
        refresh();
        return true;
    }

    @Override
    public final void refresh() {
        DataValue current = readValue(registerName);
        if (current == null) {
            return;
        }
        // The value is stored before the view changes, so the next tap starts from it.
        value = current;

        ScreenItemContentBitmask bitMask = content.getBitMask();
        boolean checked;
        // A mask of 0 counts as no mask, and the whole value decides.
        if (bitMask != null && bitMask.getMask() != 0) {
            // The value is shifted by the cached posReg value, then by posDigit, and masked, as
            // the visibility conditions do.
            DataValue shifted = current.shiftBitsUp(service.getValue(bitMask.getPosReg()))
                    .shiftBitsUp(new DataValue("U32", String.valueOf(bitMask.getPosDigit())));
            checked = !"0".equals(shifted.bitwiseAnd(new DataValue(shifted.type, String.valueOf(bitMask.getMask()))).toString());
        } else {
            // Example: "0" leaves the switch off and "5" turns it on; with an inverted mask the
            // results swap.
            checked = !"0".equals(current.toString());
        }
        if (bitMask != null && bitMask.isInverted()) {
            checked = !checked;
        }
        ((Switch) binding.element).setChecked(checked);
    }
}
