/*
 * Drives the whole connect job, from a tap on a found device to the main screen, stepping the main
 * looper by hand and checking what the connecting screen shows on the way. list lays out a
 * RecyclerView so its holders exist. reads counts the read frames sent to the device at one
 * address, and the poll check compares that count before and after a real-time wait. The second
 * test sets the mode preference before the search, so an unlock write comes ahead of the settings
 * read. Both tests use search, connect, shown, idle, device and service, which this class
 * inherits.
 */
package ch.brimetra.connect;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ch.brimetra.connect.fragments.connectedFragments.ConnectingFragment;
import ch.brimetra.connect.fragments.connectedFragments.MainScreenFragment;
import ch.brimetra.connect.gsonentities.combos.ComboItem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectJobTest extends AppTest {

    /**
     * Measures and lays out the list at 480 by 1600 so the RecyclerView binds holders for the
     * visible positions; without a layout pass findViewHolderForAdapterPosition returns null.
     */
    private RecyclerView list(int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private int reads(int address) {
        int n = 0;
        for (byte[] frame : device.requests) {
            // Counts frames whose byte 1 is 3 and whose bytes 2 and 3 form the big-endian address.
            // Masking with 0xFF keeps a high byte such as 0x90 from turning negative before the
            // shift, so 0x00, 0x50 gives 0x0050.
            n += frame[1] == 3 && ((frame[2] & 0xFF) << 8 | (frame[3] & 0xFF)) == address ? 1 : 0;
        }
        return n;
    }

    @Test
    public void tapConnectsReadsIteratesCombosShowsTilesAndPolls() throws InterruptedException {
        device.set(0x50, 1);                       // protect_lock
        device.set(0x63, 0x4368, 0x416E, 0, 0);    // channel_name "ChAn"
        search();
        // Taps the first found device, which starts the connect job on the main looper.
        list(R.id.device_list).findViewHolderForAdapterPosition(0).itemView.performClick();
        Set<String> status = new LinkedHashSet<>();
        List<String> percent = new ArrayList<>();
        // Runs one main-looper task per step until the main screen shows. The cap of 5000 steps
        // makes a stuck job end the loop and fail the assert after it. Each status text and each
        // new percentage is kept in order of first appearance.
        for (int step = 0; step < 5000 && !(shown() instanceof MainScreenFragment); step++) {
            if (shown() instanceof ConnectingFragment) {
                View view = shown().getView();
                status.add(((TextView) view.findViewById(R.id.connecting_status)).getText().toString());
                TextView count = view.findViewById(R.id.connecting_count);
                // Only a visible count is recorded and a repeat is skipped, so each progress step
                // counts once however many tasks it spans.
                if (count.getVisibility() == View.VISIBLE && !percent.contains(count.getText().toString())) {
                    percent.add(count.getText().toString());
                }
                assertEquals("Demo Unit 31", ((TextView) activity.findViewById(R.id.connect_devicename)).getText().toString());
                assertNotNull(((ImageView) view.findViewById(R.id.connecting_image)).getDrawable());
            }
            shadowOf(getMainLooper()).runOneTask();
        }
        assertTrue(shown() instanceof MainScreenFragment);
        assertEquals("[Connecting to the device…, Reading the device settings…, Preparing the device…]", status.toString());
        // the 34 readable registers of the user mode in one batch: 0 of 34 .. 33 of 34
        assertEquals(34, percent.size());
        // The last step is 33 of 34: 33 / 34 = 0.9706, shown with one decimal as 97.1 %.
        assertEquals("97.1 %", percent.get(33));

        // The third channel, value 0x0002, takes its text from the channel_name registers set
        // before the connect.
        List<ComboItem> channels = service.registerMap.getCombo("channels").getItems();
        assertEquals(3, channels.size());
        assertEquals("0x0002", channels.get(2).getValue());
        assertEquals("ChAn", channels.get(2).getText());

        // Lets the main screen settle before its tiles are laid out; in user mode the eighth tile
        // is Help.
        idle(100);
        RecyclerView tiles = list(R.id.device_list);
        assertEquals(8, tiles.getAdapter().getItemCount());
        assertEquals("Help", ((TextView) tiles.findViewHolderForAdapterPosition(7).itemView
                .findViewById(R.id.screen_item_title)).getText().toString());

        // the poll runs on a timer thread in real time: at once, then every 2 s
        Thread.sleep(500);
        // Counts the reads of 0x10, 0x11 and 0x50 once the first poll has run; one more 2 s period
        // must add at least three reads among these addresses.
        idle(100);
        int before = reads(0x10) + reads(0x11) + reads(0x50);
        Thread.sleep(2000);
        idle(100);
        assertTrue(reads(0x10) + reads(0x11) + reads(0x50) >= before + 3);
        // With protect_lock set to 1 before the connect, exactly one dialog is shown, and it is
        // the activity's protectDialog.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(1, dialogs.size());
        assertSame(activity.protectDialog, dialogs.get(0));
        assertTrue(dialogs.get(0).isShowing());
    }

    @Test
    public void manufacturerModeUnlocksBeforeTheRead() {
        // commit writes the mode synchronously, so the connect job started next already sees
        // manufacturer.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_mode", "manufacturer").commit();
        search();
        connect();
        assertTrue(shown() instanceof MainScreenFragment);
        // The first request is a write (function 16) of one register at address 0x71, with two
        // data bytes 0x5A, 0x5A. Only the request after it is a read (function 3), so the unlock
        // precedes the settings read.
        byte[] unlock = device.requests.get(0);
        assertArrayEquals(new byte[]{1, 16, 0, 0x71, 0, 1, 2, 0x5A, 0x5A}, java.util.Arrays.copyOf(unlock, 9));
        assertEquals(3, device.requests.get(1)[1]);
        assertEquals(0x5A5A, device.get(0x71));
        // In manufacturer mode the eighth tile is Service where user mode shows Help.
        RecyclerView tiles = list(R.id.device_list);
        assertEquals("Service", ((TextView) tiles.findViewHolderForAdapterPosition(7).itemView
                .findViewById(R.id.screen_item_title)).getText().toString());
    }
}
