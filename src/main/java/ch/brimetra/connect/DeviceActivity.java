/*
 * Device screen host that starts a Bluetooth scan once two conditions hold: the service is bound
 * and the needed permissions are granted. Both onServiceBound and onPermissionsGranted call
 * startScan, which checks both conditions itself, so whichever event comes last starts the scan.
 */
package ch.brimetra.connect;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.connect.ConnectedDeviceActivity;
import ch.brimetra.connect.fragments.connectedFragments.DeviceSearchFragment;

/**
 * Hosts the device screens: search, connecting, main screen, sub screens and the full-screen
 * graph. Starts the first scan once the service is bound and the permissions are granted.
 */
public class DeviceActivity extends ConnectedDeviceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
    }

    @Override
    public void onServiceBound() {
        startScan();
    }

    @Override
    public void onPermissionsGranted() {
        // A location grant alone lands here too; ensurePermissions then asks for Bluetooth.
        if (ensurePermissions()) {
            startScan();
        }
    }

    private void startScan() {
        // Location is always required; BLUETOOTH_CONNECT is required only from Android 12 (API 31,
        // S) on, where it exists.
        boolean permitted = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED);
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_device);
        Fragment fragment = host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
        // Scans only when the search screen is the current destination; on any other screen
        // nothing happens.
        if (serviceBound && permitted && fragment instanceof DeviceSearchFragment) {
            ((DeviceSearchFragment) fragment).rescanEnabled = true;
            ((DeviceSearchFragment) fragment).scanDevices(true);
        }
    }
}
