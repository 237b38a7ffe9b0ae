/*
 * Covers the ways the device screens close or recover: the sign-out button, a failed first
 * connect, two back presses, and a link that is lost and restored. assertBackAtTheStart holds the
 * end state shared by the disconnecting tests. Each test connects through search and connect
 * before acting, then advances the looper with idle so the disconnect work runs.
 */
package ch.brimetra.connect;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimerTask;

import ch.brimetra.connect.fragments.connectedFragments.ConnectingFragment;
import ch.brimetra.connect.fragments.connectedFragments.MainScreenFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DisconnectTest extends AppTest {

    /** The device activity is closed, the stand-in's link with it, and the launcher stays. */
    void assertBackAtTheStart() {
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(device.gatt).isClosed());
        assertFalse(main.isFinishing());
    }

    @Test
    public void signOutButtonDisconnects() {
        search();
        connect();
        // Clicking searchdevice_btn_research on the shown screen disconnects.
        shown().requireView().findViewById(R.id.searchdevice_btn_research).performClick();
        idle(1000);
        assertBackAtTheStart();
        // After the controller runs pause, stop and destroy, scheduling on pollTimer throws
        // IllegalStateException, as a cancelled java.util.Timer does, so the poll can't be
        // restarted.
        deviceController.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> activity.pollTimer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void failedConnectionAttemptShowsTheLostDialog() {
        search();
        // Every connect attempt reports status 133 with STATE_DISCONNECTED at once, so the first
        // connect fails and the lost dialog shows.
        shadowOf(device.device).setGattConnectionInterceptor(gatt -> shadowOf(gatt).getGattCallback()
                .onConnectionStateChange(gatt, 133, BluetoothGatt.STATE_DISCONNECTED));
        connect();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void twoBackPressesWithinASecondDisconnect() {
        search();
        connect();
        // Press one only toasts. Press two comes 1100 ms later, past the one-second window, and
        // again only toasts. Press three comes 500 ms after it and disconnects.
        for (int pause : new int[]{1100, 500}) {
            activity.getOnBackPressedDispatcher().onBackPressed();
            assertEquals(activity.getString(R.string.toast_press_twice_to_disconnect), ShadowToast.getTextOfLatestToast());
            idle(pause);
            assertFalse(activity.isFinishing());
        }
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(1000);
        assertBackAtTheStart();
    }

    @Test
    public void lostLinkStopsPollingUntilItComesBack() throws InterruptedException {
        search();
        connect();
        device.dropLink();
        idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.message_connection_lost_text_retry),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The queue size is taken after the drop. 2.1 s covers one 2 s poll period, so an
        // unchanged size shows that no poll was queued while the link was down.
        int queued = service.requestQueue.size();
        Thread.sleep(2100);
        idle(1000);
        assertEquals(queued, service.requestQueue.size());
        int sent = device.requests.size();
        // Restoring the link closes the dialog and shows the connecting screen again. After 5 s
        // the main screen is back, new requests have been sent and the queue has drained.
        device.restoreLink();
        idle(500);
        assertFalse(dialog.isShowing());
        assertTrue(shown() instanceof ConnectingFragment);
        idle(5000);
        assertTrue(shown() instanceof MainScreenFragment);
        assertTrue(device.requests.size() > sent);
        assertTrue(service.requestQueue.isEmpty());
    }

    @Test
    public void lostDialogButtonClosesTheDeviceScreens() {
        search();
        connect();
        device.dropLink();
        idle(100);
        // The negative button of the lost dialog finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
    }
}
