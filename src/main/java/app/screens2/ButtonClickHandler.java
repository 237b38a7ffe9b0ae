/*
 * Handles presses on a protection control for a ProtectViewHolder, choosing its behaviour by kind.
 * Kind 0 toggles the enable register through the owner's service write queue, but switches it off
 * only while the lock register reads 0. Any other kind opens a dialog where a new four-digit PIN
 * is typed twice. The dialog's set button passes both fields to PinChangeListener, and its cancel
 * button goes to a ClickDispatcher.
 */
package app.screens2;

import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import app.device.DataValue;

import ch.brimetra.connect.R;
import ch.brimetra.connect.views.CustomButton;

public final class ButtonClickHandler
        implements CustomButton.Listener {

    public final ProtectViewHolder owner;

    @Override
    public final void onPressed() {
        switch (kind) {
            case 0:
                // Nothing is written while the enable register has no value. The value is compared
                // as text, so only exactly "0" counts as off.
                DataValue value = owner.readValue(owner.enableAddress);
                if(value != null) {
                    if("0".equals(value.toString())) {
                        owner.service.addWriteRequest(null, owner.enableAddress, new DataValue(owner.enableRegister.getType(), "1"));
                    } else {
                        // Protection is turned off only while the lock register reads "0". A
                        // missing or nonzero lock value leaves the enable register unchanged.
                        value = owner.readValue(owner.lockAddress);
                        if (value != null) {
                            if ("0".equals(value.toString())) {
                                owner.service.addWriteRequest(null, owner.enableAddress, new DataValue(owner.enableRegister.getType(), "0"));
                            }
                        }
                    }
                }
                break;
            default:
                Dialog dialog = new Dialog(owner.context);
                dialog.setContentView(R.layout.screen_item_protect_change);
                Window window = dialog.getWindow();
                // Without a window the dialog is neither sized nor shown.
                if (window != null) {
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                    EditText input = dialog.findViewById(R.id.screen_item_protect_change_textbox);
                    input.requestFocus();
                    EditText repeatInput = dialog.findViewById(R.id.screen_item_protect_change_repeat);
                    dialog.findViewById(R.id.screen_item_protect_change_button_cancel)
                            .setOnClickListener(new ClickDispatcher(3, dialog));
                    dialog.findViewById(R.id.screen_item_protect_change_button_set)
                            .setOnClickListener(new PinChangeListener(owner, input, repeatInput, dialog));
                    dialog.show();
                }
                break;
        }
    }

    public final int kind;

    public ButtonClickHandler(
            ProtectViewHolder owner,
            int kind) {
        this.kind = kind;
        this.owner = owner;
    }

}
