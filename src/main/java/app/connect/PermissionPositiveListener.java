/*
 * Click handler for accepting a permission explanation. It repeats the system permission request
 * that matches kind, so the answer arrives in the activity's permission result callback under the
 * matching request code.
 */
package app.connect;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/**
 * The OK button of a permission explanation dialog: asks for the permission again, as
 * ensurePermissions does. kind 0 is the location permission, 1 the Bluetooth permissions.
 */
public final class PermissionPositiveListener implements DialogInterface.OnClickListener {

    public final BluetoothPermissionActivity activity;
    public final int kind;

    public PermissionPositiveListener(BluetoothPermissionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any kind other than 0 takes the Bluetooth branch.
        if (kind == 0) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    BluetoothPermissionActivity.REQUEST_LOCATION_PERMISSION);
        } else {
            // Both Bluetooth permissions go in one request under one request code.
            ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN,
                    },
                    BluetoothPermissionActivity.REQUEST_BLUETOOTH_PERMISSION);
        }
    }
}
