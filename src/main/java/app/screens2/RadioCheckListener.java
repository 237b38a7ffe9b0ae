/*
 * Writes the combo choice that matches a checked radio button back to the owner's register.
 */
package app.screens2;

import android.widget.RadioGroup;

import app.device.DataValue;
import app.util.ViewUtils;
import ch.brimetra.connect.gsonentities.combos.ComboItem;

public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final RadioViewHolder owner;

    public RadioCheckListener(final RadioViewHolder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(final RadioGroup group, final int id) {
        ComboItem value;
        // The checked id is the button's index, set in RadioViewHolder.bind. Ids below the item
        // count map to items, and the one extra id maps to the other entry. Its value string is
        // parsed to bytes and written with the register's type.
        if (id < owner.service.registerMap.getCombo(owner.content.getText()).getItems().size()) {
            value = owner.service.registerMap.getCombo(owner.content.getText()).getItems().get(id);
        } else {
            value = owner.service.registerMap.getCombo(owner.content.getText()).getOther();
        }
        byte[] data = ViewUtils.parseBytes(value.getValue());
        owner.service.addWriteRequest(null, owner.address, new DataValue(owner.service.getRegister(owner.address).getType(), data));
    }
}
