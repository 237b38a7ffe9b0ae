/*
 * Screen item holder that shows one register either as a status light or as text. bind picks the
 * first register, requires a cached value for it and then calls refresh. refresh rereads the
 * cached value each time it runs, so it can be called again to update the view without binding
 * again.
 */
package app.screens2;

import android.view.View;
import android.widget.ImageView;

import app.device.DataValue;
import app.device.ItemElementBinding;
import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContentBitmask;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;
import ch.brimetra.connect.views.CustomTextbox;

/**
 * Shows the first listed register. kind 0 (status, type 3, image layout): a status light, green
 * for 0 and red otherwise, taken from the masked bits when the content has a bit mask. kind 1
 * (version, type 11, textbox layout): the value as read-only text.
 */
public final class ImageTextboxHolder extends ScreenItemHolder {

    public final ItemElementBinding binding;
    public final int kind;
    public String registerName;

    public ImageTextboxHolder(View itemView, int kind) {
        super(itemView);
        this.kind = kind;
        // Only kind 0 uses the image layout; every other kind is treated as text.
        if (kind == 0) {
            binding = ItemElementBinding.bindImage(itemView);
        } else {
            binding = ItemElementBinding.bindTextbox(itemView);
        }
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
        // A register with no cached value makes bind fail instead of showing an empty item.
        if (registerName == null || readValue(registerName) == null) {
            return false;
        }
        refresh();
        return true;
    }

    @Override
    public final void refresh() {
        DataValue value = readValue(registerName);
        // Without a value, the view keeps what it last showed.
        if (value == null) {
            return;
        }
        if (kind != 0) {
            ((CustomTextbox) binding.element).configure(value.type, false);
            ((CustomTextbox) binding.element).setText(value.toString());
            return;
        }

        // A mask of 0 counts as no mask, so the whole value decides the light.
        ScreenItemContentBitmask bitMask = content.getBitMask();
        if (bitMask != null && bitMask.getMask() != 0) {
            // Shifted by the cached posReg value, then by posDigit, and masked, as the
            // visibility conditions do.
            value = value.shiftBitsUp(service.getValue(bitMask.getPosReg()))
                    .shiftBitsUp(new DataValue("U32", String.valueOf(bitMask.getPosDigit())));
            value = value.bitwiseAnd(new DataValue(value.type, String.valueOf(bitMask.getMask())));
        }
        // Only a value whose text is exactly "0" gives green; with an inverted mask the colors
        // swap, so 0 gives red.
        boolean ok = "0".equals(value.toString());
        if (bitMask != null && bitMask.isInverted()) {
            ok = !ok;
        }
        ((ImageView) binding.element).setImageResource(ok ? R.drawable.ic_status_green : R.drawable.ic_status_red);
    }
}
