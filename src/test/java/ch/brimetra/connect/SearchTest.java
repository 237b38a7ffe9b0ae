/*
 * Robolectric tests of the device search screen: the permission prompts, the scan that fills the
 * device list, the scan stopping after its time, a new search, and Bluetooth being off. Each test
 * reaches the search screen through the inherited search(). Rows of the device list are read
 * through list() and title(), which run a layout first. grantRequested() answers only the latest
 * prompt, so it is called once per prompt. The second prompt, for BLUETOOTH_CONNECT, is checked
 * only after the first one is granted.
 */
package ch.brimetra.connect;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import ch.brimetra.connect.fragments.connectedFragments.DeviceSearchFragment;
import standin.BleDeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.device_list);
        // Without a measure and layout pass the RecyclerView has bound no rows, so
        // findViewHolderForAdapterPosition would return null. 480 by 800 pixels gives room for the
        // rows the tests read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private String title(int position) {
        // Throws NullPointerException if no row is bound at that position, for example one below
        // the rows that fit in 800 pixels.
        return ((TextView) list().findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.searchdevice_item_title)).getText().toString();
    }

    /** Answers the app's last permission request with a grant, as Android does. */
    private void grantRequested() {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The grant is stored on the application first, so a later permission check by the app
        // sees it. The activity's result callback is then called by hand, because Robolectric
        // records permission requests but never answers them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void scanAsksPermissionsListsKnownDevicesStopsAndResearches() {
        // A second advertised device. After the first scan only one row appears, although two
        // devices advertise.
        BleDeviceStandIn other = new BleDeviceStandIn("00:11:22:33:44:66", "ZZZ 01 0100", 1, BleDeviceStandIn.SERVICE,
                BleDeviceStandIn.RX, BleDeviceStandIn.TX);
        // All three permissions start denied, so the search must prompt for them, and the list
        // stays empty until they are granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        search();
        DeviceSearchFragment fragment = (DeviceSearchFragment) shown();
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grantRequested();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grantRequested();

        // The scanner shadow belongs to the default adapter. Whether its callback list holds the
        // fragment's scanCallback shows whether the scan is running.
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        assertTrue(scanner.getScanCallbacks().contains(fragment.scanCallback));
        assertEquals(1000, fragment.toolbarBinding.progressBar.getMax());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Demo Unit 31", title(0));
        ImageView thumbnail = list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.searchdevice_item_thumbnail);
        assertNotNull(thumbnail.getDrawable());
        // The scan lasts 10 s of looper time. At 9 900 ms it is still on; 100 ms later it has
        // stopped, unregistered its callback and dropped its timer.
        idle(9900);
        assertTrue(fragment.scanning);
        idle(100);
        assertFalse(fragment.scanning);
        assertTrue(scanner.getScanCallbacks().isEmpty());
        assertNull(fragment.timer);

        ((ShadowBluetoothDevice) Shadow.extract(device.device)).setName("ZZZ 1F 0102");
        ((ShadowBluetoothDevice) Shadow.extract(other.device)).setName("AAA 20 0102");
        // After the renames only other carries the prefix AAA. The new scan in the same fragment
        // replaces the list rather than adding to it, leaving one row titled Demo Unit 32, which
        // matches its hex field 20.
        activity.findViewById(R.id.searchdevice_btn_research).performClick();
        assertTrue(fragment.scanning);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Demo Unit 32", title(0));
    }

    @Test
    public void searchWithBluetoothOffFindsNothingUntilItIsOnAndATapWhileTheListChangesIsIgnored() {
        // With LE scanning not available while Bluetooth is off, the disabled adapter leaves the
        // first search with nothing to list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        search();
        assertEquals(0, list().getAdapter().getItemCount());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity.findViewById(R.id.searchdevice_btn_research).performClick();
        assertEquals(1, list().getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list().findViewHolderForAdapterPosition(0);
        // notifyDataSetChanged leaves the held row without a valid adapter position until the next
        // layout. A click on that stale holder must not open a connection, so the search screen
        // stays shown.
        list().getAdapter().notifyDataSetChanged();
        row.itemView.performClick();
        assertTrue(shown() instanceof DeviceSearchFragment);
    }
}
