/*
 * Sends a four-character PIN typed in a dialog to the owner's disable register as raw bytes, then
 * closes the dialog.
 */
package app.screens2;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.device.DataValue;

import ch.brimetra.connect.R;

public final class PinConfirmListener
        implements android.view.View.OnClickListener {

    public final EditText input;
    public final ProtectViewHolder owner;
    public final Dialog dialog;

    @Override
    public final void onClick(android.view.View view) {
        // Any other length only shows a toast and leaves the dialog open; only the PIN's length is
        // checked here, not its content.
        if(input.getText().length() != 4) {
            Toast.makeText(owner.service, owner.context.getString(R.string.toast_input_text_length_invalid, "4"), Toast.LENGTH_LONG).show();
            return;
        } else {
            // String.getBytes uses the platform default charset for the written bytes.
            owner.service.addWriteRequest(null, owner.disableAddress, new DataValue(owner.disableRegister.getType(), input.getText().toString().getBytes()));
            dialog.dismiss();
        }
    }

    public PinConfirmListener(
            ProtectViewHolder owner,
            EditText input,
            Dialog dialog) {
        this.owner = owner;
        this.input = input;
        this.dialog = dialog;
    }

}
