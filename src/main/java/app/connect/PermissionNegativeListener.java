/*
 * Click handler for declining a permission explanation: the permission activity is finished, since
 * no scan can run without the permission.
 */
package app.connect;

import android.content.DialogInterface;

/**
 * The negative button of a permission explanation dialog: without the permission no device can
 * be searched, so the activity closes. kind 0 is the location permission, 1 the Bluetooth
 * permissions.
 */
public final class PermissionNegativeListener implements DialogInterface.OnClickListener {

    public final BluetoothPermissionActivity activity;
    public final int kind;

    public PermissionNegativeListener(BluetoothPermissionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every kind ends the same way, and nothing is requested again.
        activity.finish();
    }
}
