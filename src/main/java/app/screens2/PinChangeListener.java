/*
 * Checks the two PIN fields of the change dialog. When both hold the same four characters, it
 * queues a write of the PIN's bytes to the owner's password register and closes the dialog.
 */
package app.screens2;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.device.DataValue;

import ch.brimetra.connect.R;

public final class PinChangeListener
        implements android.view.View.OnClickListener {

    public final EditText input;
    public final EditText repeatInput;
    public final ProtectViewHolder owner;
    public final Dialog dialog;

    @Override
    public final void onClick(android.view.View view) {
        // Length is checked before the comparison, so a short PIN is rejected even when both
        // fields match, and the dialog stays open.
        if(input.getText().length() != 4) {
            Toast.makeText(owner.service, owner.context.getString(R.string.toast_input_text_length_invalid, "4"), Toast.LENGTH_LONG).show();
            return;
        }
        if(input.getText().toString().equals(repeatInput.getText().toString())) {
            owner.service.addWriteRequest(null, owner.passwordAddress, new DataValue(owner.passwordRegister.getType(), input.getText().toString().getBytes()));
            dialog.dismiss();
        } else {
            // On a mismatch the dialog stays open for another try.
            Toast.makeText(owner.service, owner.context.getString(R.string.protect_change_no_match), Toast.LENGTH_LONG).show();
            return;
        }
    }

    public PinChangeListener(
            ProtectViewHolder owner,
            EditText input,
            EditText repeatInput,
            Dialog dialog) {
        this.owner = owner;
        this.input = input;
        this.repeatInput = repeatInput;
        this.dialog = dialog;
    }

}
