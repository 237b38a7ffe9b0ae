/*
 * Robolectric tests of the lock and warning icons in a connected screen's toolbar: which drawable
 * each shows for the device's registers, how the 2 s poll updates them, what a tap opens, and when
 * they hide. drawable() asserts that the icon is visible before it returns the resource id the
 * drawable was created from, so a hidden icon fails there. Registers are set in device memory
 * either before search() and connect(), or before poll() for later changes.
 */
package ch.brimetra.connect;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import app.ui.BaseFragment;
import ch.brimetra.connect.fragments.connectedFragments.MainScreenFragment;
import ch.brimetra.connect.fragments.connectedFragments.SubScreenFragment;
import standin.BleDeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ToolbarTest extends AppTest {

    ImageView lock() {
        return ((BaseFragment) shown()).viewBinding.protectIcon;
    }

    ImageView warning() {
        return ((BaseFragment) shown()).viewBinding.warningIcon;
    }

    static int drawable(ImageView icon) {
        assertEquals(View.VISIBLE, icon.getVisibility());
        // getCreatedFromResId is Robolectric's record of the resource a drawable was loaded from.
        // It gives a useful id only for drawables loaded from resources.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Gives the 2 s poll (a timer thread) time to queue its reads, then lets the answers in. */
    static void poll() throws InterruptedException {
        // The poll runs on a real timer thread, so real time must pass before the main looper is
        // idled. 2 100 ms covers one 2 s period with a margin.
        Thread.sleep(2100);
        idle(1000);
    }

    @Test
    public void iconsFollowThePollAndOpenTheirScreens() throws InterruptedException {
        search();
        connect();
        assertEquals(R.drawable.ic_lock_solid_open, drawable(lock()));
        assertEquals(R.drawable.ic_status_green, drawable(warning()));
        // Register 0x50 at 1 should close the lock, and register 0x11 at 4 should turn the warning
        // orange after the next poll.
        device.set(0x50, 1);
        device.set(0x11, 4);
        poll();
        assertEquals(R.drawable.ic_lock_solid_closed, drawable(lock()));
        assertEquals(R.drawable.ic_status_orange, drawable(warning()));
        lock().performClick();
        idle(1000);
        // A tap on the lock opens the screen named screen_protect, and a tap on the warning opens
        // screen_status.
        assertEquals("screen_protect", ((SubScreenFragment) shown()).screen.getName());
        warning().performClick();
        idle(1000);
        assertEquals("screen_status", ((SubScreenFragment) shown()).screen.getName());
    }

    @Test
    public void anyStatusBitGivesRedOverActiveBits() {
        // Writes 0x8000 to register 0x10 and 1 to register 0x11. With a bit set in 0x10, the icon
        // is red whatever 0x11 holds.
        device.set(0x10, 0x8000, 1);
        search();
        connect();
        assertEquals(R.drawable.ic_status_red, drawable(warning()));
    }

    static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void withoutProtectOrStatusScreenTheLockAndTheWarningExplain() {
        // A second advertised device named BBB. It is picked by a direct click on the row at
        // position 1 instead of through connect().
        new BleDeviceStandIn("00:11:22:33:44:66", "BBB 1F 0102", 1, BleDeviceStandIn.SERVICE,
                BleDeviceStandIn.RX, BleDeviceStandIn.TX);
        search();
        RecyclerView list = activity.findViewById(R.id.device_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // 5 000 ms of looper time lets the connection and its first reads finish before the icons
        // are checked.
        idle(5000);
        assertEquals(R.drawable.ic_lock_solid_open, drawable(lock()));
        lock().performClick();
        idle(100);
        assertEquals(activity.getString(R.string.message_protect_text), message());
        assertEquals(R.drawable.ic_status_green, drawable(warning()));
        warning().performClick();
        idle(100);
        assertEquals(activity.getString(R.string.message_warning_indicator_text), message());
        // The two dialogs only explain; the main screen stays shown behind them.
        assertTrue(shown() instanceof MainScreenFragment);
    }

    @Test
    public void withoutLockOrStatusRegisterBothIconsHide() {
        ((ShadowBluetoothDevice) Shadow.extract(device.device)).setName("AAA 1F 0F00");
        search();
        connect();
        assertEquals(View.INVISIBLE, lock().getVisibility());
        assertEquals(View.INVISIBLE, warning().getVisibility());
    }
}
