/*
 * Robolectric tests of a connected device's sub-screens, each opened by name through the inherited
 * open(). They cover row layout, visibility rules tied to registers, swipe-to-refresh, reads
 * repeated on a register's interval, and leaving by back. Register values are set through
 * device.set and read back with device.get, and the device's request log gives the read counts.
 * Listener bookkeeping is checked through service.valueStore.element, which the tests read as a
 * Set, and through service.listeners.
 */
package ch.brimetra.connect;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Set;

import app.ui.BaseFragment;
import ch.brimetra.connect.fragments.connectedFragments.MainScreenFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SubScreenTest extends ScreenAppTest {

    private String text(int row, int index) {
        // Index 0 in a row is the label, read from item_element_text; any other index is a value,
        // read from item_element_textbox.
        return ((TextView) content(row, index).itemView.findViewById(index == 0 ? R.id.item_element_text : R.id.item_element_textbox)).getText().toString();
    }

    @Test
    public void rowsLayTheirContentsOutByFixedWidthOrWeight() {
        open("Overview");
        assertEquals(service.registerMap.screens.get(0).getItems().size(), list().getAdapter().getItemCount());
        assertEquals(240, content(0, 0).itemView.getWidth());
        assertEquals(160, content(0, 1).itemView.getWidth());
        assertEquals(240, content(2, 0).itemView.getWidth());
        assertEquals(160, content(2, 1).itemView.getWidth());
        // Row 2's value shows register 0x20. Its starting 21 is what later tests replace with 25,
        // 30 and 31 in device memory.
        assertEquals("Temperature (°C)", text(2, 0));
        assertEquals("21", text(2, 1));
    }

    @Test
    public void visibilityRulesApplyAtOnceAndWhenTheirRegisterChanges() {
        open("Settings");
        // The rules already hold when the screen opens: rows 5 and 16 are dimmed to half alpha,
        // and rows 6, 7, 9 and 15 are gone.
        assertEquals(0.5f, row(5).getAlpha(), 0);
        assertEquals(View.GONE, row(6).getVisibility());
        assertEquals(View.GONE, row(7).getVisibility());
        assertEquals(View.GONE, row(9).getVisibility());
        assertEquals(View.GONE, row(15).getVisibility());
        assertEquals(0.5f, row(16).getAlpha(), 0);
        // The switch in row 4 writes 1 to register 0x37. After 500 ms of looper time the write has
        // reached the device, rows 5 to 7 follow the new value, and row 15 stays gone.
        content(4, 1).itemView.findViewById(R.id.item_element_switch).performClick();
        idle(500);
        assertEquals(1, device.get(0x37));
        assertEquals(1f, row(5).getAlpha(), 0);
        assertEquals(View.VISIBLE, row(6).getVisibility());
        assertEquals(View.VISIBLE, row(7).getVisibility());
        assertEquals(View.GONE, row(15).getVisibility());
    }

    @Test
    public void swipeRefreshReadsTheRegistersAgainAndRedraws() throws Exception {
        open("Overview");
        assertEquals(View.GONE, row(7).getVisibility());
        // These changes are made only in device memory, so the screen can show them only after it
        // reads the registers again.
        device.set(0x20, 25);
        device.set(0x12, 1);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((BaseFragment) shown()).inflatedBinding.swipeRefresh;
        assertTrue(swipe.isEnabled());
        // SwipeRefreshLayout offers no public way to fire its listener. The private mListener is
        // read by reflection and called directly, as a finished pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle(1000);
        assertEquals("25", text(2, 1));
        assertEquals("Running", ((TextView) content(5, 1).itemView.findViewById(R.id.item_element_dropdown_textbox)).getText().toString());
        assertEquals(View.VISIBLE, row(7).getVisibility());
        assertFalse(swipe.isRefreshing());
        // a second refresh binds the rows again, and they listen in place of their earlier selves
        int listeners = ((Set<?>) service.valueStore.element).size();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle(1000);
        assertEquals(listeners, ((Set<?>) service.valueStore.element).size());
    }

    @Test
    public void registersWithAnIntervalAreReadAgainOnIt() {
        open("Overview");
        device.set(0x20, 30);
        // At 1 000 ms the interval for register 0x20 has not yet come round, so the old 21
        // remains. By 2 500 ms the register has been read again.
        idle(1000);
        assertEquals("21", text(2, 1));
        idle(1500);
        assertEquals("30", text(2, 1));
        device.set(0x20, 31);
        idle(2500);
        assertEquals("31", text(2, 1));
        // paused and resumed between two reads, the screen still reads once per interval
        Fragment screen = shown();
        // setMaxLifecycle with commitNow moves the fragment down to STARTED, which runs onPause,
        // then back to RESUMED, which runs onResume, right away.
        screen.getParentFragmentManager().beginTransaction().setMaxLifecycle(screen, Lifecycle.State.STARTED).commitNow();
        screen.getParentFragmentManager().beginTransaction().setMaxLifecycle(screen, Lifecycle.State.RESUMED).commitNow();
        int reads = temperatureReads();
        idle(10000);
        // The assertion allows 4 to 6 reads in 10 000 ms, about one read every 2 s. A pause and
        // resume that left a second timer running would roughly double the count.
        assertEquals(reads + 5, temperatureReads(), 1);
    }

    private int temperatureReads() {
        // A request frame starts with slave, function, then the address high and low bytes.
        // Function 3 with low address byte 0x20 counts reads of that register.
        return (int) device.requests.stream().filter(r -> r[1] == 3 && r[3] == 0x20).count();
    }

    @Test
    public void backLeavesTheScreenAndDropsItsListeners() {
        open("Settings");
        assertFalse(((Set<?>) service.valueStore.element).isEmpty());
        // Back returns to the main screen. Leaving must empty the value store's listener set and
        // remove the subscreenFragment entry from service.listeners.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(500);
        assertTrue(shown() instanceof MainScreenFragment);
        assertTrue(((Set<?>) service.valueStore.element).isEmpty());
        assertFalse(service.listeners.containsKey("subscreenFragment"));
    }
}
