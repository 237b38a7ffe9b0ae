/*
 * Click handler for the lost-connection dialog that closes the dialog and then the device activity
 * it belongs to.
 */
package app.connect;

import android.content.DialogInterface;

/**
 * The only button of the lost-connection dialog: closes the device activity.
 */
public final class ConnectionLostListener implements DialogInterface.OnClickListener {

    public final ConnectedDeviceActivity activity;
    public final int kind;

    public ConnectionLostListener(ConnectedDeviceActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismissed first, so the dialog is not left showing while the activity finishes.
        dialog.dismiss();
        activity.finish();
    }
}
