/*
 * Base activity that obtains the runtime location permission and, on Android 12 and newer, the
 * Bluetooth connect and scan permissions, and passes Bluetooth adapter state broadcasts on to
 * subclasses. ensurePermissions asks for location first and moves on to Bluetooth only once
 * location is granted. Answers come back through onRequestPermissionsResult: a denial brings the
 * explanation dialog back, and a grant calls the onPermissionsGranted hook. The adapter-state
 * receiver is registered in onStart and removed in onStop, so onBluetoothStateChanged is called
 * only while the activity is started. The class also holds the bound CommunicationService
 * reference and bound flag, which subclasses set, and exposes the service through the provider
 * interface.
 */
package app.connect;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;
import app.ui.CommunicationServiceProvider;
import app.util.ViewUtils;
import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;

public abstract class BluetoothPermissionActivity extends AppCompatActivity implements
        CommunicationServiceProvider {

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult uses them to tell
     * which of the two requests is being answered.
     */
    static final int REQUEST_LOCATION_PERMISSION = 87;
    static final int REQUEST_BLUETOOTH_PERMISSION = 88;

    public final BluetoothStateReceiver bluetoothStateReceiver = new BluetoothStateReceiver();
    public CommunicationService communicationService;
    /**
     * Written by subclasses when the service binding is made or lost; nothing in this class sets
     * it.
     */
    public boolean serviceBound;

    /**
     * Hook run whenever either permission request is answered with a grant; it does nothing by
     * default.
     */
    public void onPermissionsGranted() {
    }

    /**
     * Receives the EXTRA_STATE value of each ACTION_STATE_CHANGED broadcast, or -1 when the
     * broadcast has no such extra.
     */
    public abstract void onBluetoothStateChanged(int state);

    /**
     * @return <tt>true</tt> if the location and Bluetooth permissions are granted, otherwise
     * <tt>false</tt> is returned and the permissions have been requested or a message box has
     * been displayed for the user.
     */
    public final boolean ensurePermissions() {
        boolean locationPermitted = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            locationPermitted = false;
            // When the system asks for a rationale, the explanation dialog is shown instead of a
            // direct request. Either way the method returns false now, and the outcome arrives
            // later.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationPermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_PERMISSION);
            }
        }
        // Bluetooth is not checked until location is granted, so a first call with nothing granted
        // prompts only for location.
        if (!locationPermitted) {
            return false;
        }
        boolean bluetoothPermitted = true;
        // Android 12 and newer require the runtime Bluetooth permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this,
                Manifest.permission.BLUETOOTH_CONNECT) !=
                PackageManager.PERMISSION_GRANTED) {
            bluetoothPermitted = false;
            // Only BLUETOOTH_CONNECT is checked for the grant, but both the rationale test and the
            // request also cover BLUETOOTH_SCAN.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.BLUETOOTH_CONNECT) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.BLUETOOTH_SCAN)) {
                showBluetoothPermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.BLUETOOTH_CONNECT,
                                Manifest.permission.BLUETOOTH_SCAN,
                        },
                        REQUEST_BLUETOOTH_PERMISSION);
            }
        }
        // Below Android 12 the flag stays true. With location already granted, the method then
        // returns true without any Bluetooth prompt.
        return bluetoothPermitted;
    }

    /**
     * The buttons are handled by the listener classes. This dialog passes 1 to them, where the
     * location dialog passes 0.
     */
    public final void showBluetoothPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.message_permission_bluetooth_title);
        builder.setMessage(R.string.message_permission_bluetooth_text);
        builder.setPositiveButton(android.R.string.ok, new PermissionPositiveListener(this, 1));
        builder.setNegativeButton(R.string.message_permission_bluetooth_negative,
                new PermissionNegativeListener(this, 1));
        builder.show();
    }

    public final void showLocationPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.message_permission_location_title);
        builder.setMessage(R.string.message_permission_location_text);
        builder.setPositiveButton(android.R.string.ok, new PermissionPositiveListener(this, 0));
        builder.setNegativeButton(R.string.message_permission_location_negative,
                new PermissionNegativeListener(this, 0));
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.applyLanguage(this);
    }

    /**
     * The language is applied again on every configuration change this activity receives, as well as
     * in onCreate.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewUtils.applyLanguage(this);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read for either request, and any other request code is
        // ignored.
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION: {
                // An empty result array, as when the request is interrupted, counts as a denial
                // and shows the dialog again.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showLocationPermissionDialog();
                } else {
                    onPermissionsGranted();
                }
                break;
            }
            case REQUEST_BLUETOOTH_PERMISSION:
                // grantResults[0] belongs to BLUETOOTH_CONNECT because it is first in the array
                // requested by ensurePermissions; the BLUETOOTH_SCAN result is not read.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showBluetoothPermissionDialog();
                } else {
                    onPermissionsGranted();
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop so the two calls stay paired; unregistering a
        // receiver that is not registered throws.
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(bluetoothStateReceiver);
    }

    @Override
    public final CommunicationService getCommunicationService() {
        return communicationService;
    }

    private final class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // -1 is passed on unchanged when the broadcast carries no EXTRA_STATE.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                onBluetoothStateChanged(state);
            }
        }
    }
}
