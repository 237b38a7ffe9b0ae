/*
 * Checks the PIN typed in the dialog and queues it as a write through the owner's communication
 * service. The service, context, change address and change register are read from the
 * ProtectViewHolder at click time, not when the listener is built.
 */
package listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.device.DataValue;
import app.screens2.ProtectViewHolder;

import ch.brimetra.connect.R;

/**
 * Accept button of the PIN dialog while the protection is locked: writes the PIN to the change
 * register (unlocking), as PinConfirmListener does for the disable register. kind is 1, the only
 * kind the PIN dialog uses.
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final ProtectViewHolder owner;
    public final EditText input;
    public final Dialog dialog;
    public final int kind;

    public DialogButtonListener(ProtectViewHolder owner, EditText input, Dialog dialog, int kind) {
        this.owner = owner;
        this.input = input;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // The PIN must be exactly 4 characters; otherwise a toast is shown and the dialog stays
        // open. The dialog closes once the write is queued.
        if (input.getText().length() != 4) {
            Toast.makeText(owner.service, owner.context.getString(R.string.toast_input_text_length_invalid, "4"), Toast.LENGTH_LONG).show();
            return;
        }
        // String.getBytes turns the PIN text into bytes using the platform default charset. The
        // bytes are typed with the change register's type and queued with a null origin.
        owner.service.addWriteRequest(null, owner.changeAddress, new DataValue(owner.changeRegister.getType(), input.getText().toString().getBytes()));
        dialog.dismiss();
    }
}
