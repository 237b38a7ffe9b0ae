/*
 * Checks the protect content of the Protection screen against the lock and enable words of the
 * test device. The tests cover which status text shows, which words a PIN is written to, how the
 * enable button toggles after a confirmation, and how short or differing PINs are turned away.
 * open() connects and walks from the tile grid to the content holder, laying out each nested list
 * on the way. enter() then fills whichever PIN dialog is showing.
 */
package ch.brimetra.connect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.screens.ScreenItemHolder;
import app.screens2.ProtectViewHolder;
import ch.brimetra.connect.fragments.connectedFragments.MainScreenFragment;
import ch.brimetra.connect.fragments.connectedFragments.SubScreenFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProtectTest extends AppTest {

    /**
     * measure(0, 0) passes unspecified specs, and the fixed 480 by 1600 layout makes the list
     * create holders for its rows. Without this step findViewHolderForAdapterPosition returns
     * null.
     */
    static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
    }

    /** Connects with the given lock and enable words and taps the "screen_protect" tile. */
    ProtectViewHolder open(int lock, int enable) {
        // Set before connecting, so the words the app reads at connect already hold these values.
        device.set(0x50, lock, enable);
        search();
        connect();
        RecyclerView tiles = (RecyclerView) ((MainScreenFragment) shown()).inflatedBinding.recyclerView;
        layout(tiles);
        // Position 3 is the fourth tile, which is Protection in the default screen list. The idle
        // gives the sub screen time to open.
        tiles.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle(1000);
        RecyclerView items = (RecyclerView) ((SubScreenFragment) shown()).inflatedBinding.recyclerView;
        layout(items);
        // Row 1 of the sub screen holds the protect content as the first entry of its own list, so
        // three lists are laid out in turn.
        RecyclerView contents = (RecyclerView) ((ScreenItemHolder) items.findViewHolderForAdapterPosition(1)).binding.element;
        layout(contents);
        return (ProtectViewHolder) contents.findViewHolderForAdapterPosition(0);
    }

    static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /** Types into the PIN dialog (password, or change with its repeat) and taps its set button. */
    static Dialog enter(String pin, String repeat) {
        // A null repeat picks the password dialog; otherwise the change dialog gets both fields.
        // The dialog is returned so a test can see whether it closed, meaning the PIN was
        // accepted, or stayed open because it was rejected.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (repeat == null) {
            ((EditText) dialog.findViewById(R.id.screen_item_protect_password_textbox)).setText(pin);
            dialog.findViewById(R.id.screen_item_protect_password_button_set).performClick();
        } else {
            ((EditText) dialog.findViewById(R.id.screen_item_protect_change_textbox)).setText(pin);
            ((EditText) dialog.findViewById(R.id.screen_item_protect_change_repeat)).setText(repeat);
            dialog.findViewById(R.id.screen_item_protect_change_button_set).performClick();
        }
        idle(1000);
        return dialog;
    }

    @Test
    public void unlockedItemSendsThePinToDisableAndChangesThePin() {
        ProtectViewHolder item = open(0, 1);
        // Lock 0 with enable 1 shows the lock text. The PIN goes to words 0x54 and 0x55, two
        // characters per word as character codes, so '1','2' give 0x3132 and '3','4' give 0x3334.
        // The change dialog writes the same way to 0x56 and 0x57.
        assertEquals(activity.getString(R.string.protect_lock), text(item.binding.statusText));
        ((TextView) item.binding.iconButton).performClick();
        assertFalse(enter("1234", null).isShowing());
        assertEquals(0x3132, device.get(0x54));
        assertEquals(0x3334, device.get(0x55));
        ((TextView) item.binding.changeButton).performClick();
        enter("5678", "5678");
        assertEquals(0x3536, device.get(0x56));
        assertEquals(0x3738, device.get(0x57));
    }

    @Test
    public void enableButtonSwitchesOnAfterConfirmingAndOffWhileUnlocked() {
        ProtectViewHolder item = open(0, 0);
        assertEquals(activity.getString(R.string.protect_inactive), text(item.binding.statusText));
        // Each tap needs the confirmation. The first sets word 0x51 to 1, the second sets it back
        // to 0, and the status then reads inactive again.
        for (int expected : new int[]{1, 0}) {
            ((TextView) item.binding.enableButton).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(1000);
            assertEquals(expected, device.get(0x51));
        }
        assertEquals(activity.getString(R.string.protect_inactive), text(item.binding.statusText));
    }

    @Test
    public void lockedItemSendsThePinToTheChangeRegister() {
        ProtectViewHolder item = open(1, 1);
        // When locked, the same button unlocks and the PIN goes to 0x52 and 0x53 instead, packed
        // the same way: "4321" gives 0x3433 and 0x3231.
        assertEquals(activity.getString(R.string.protect_unlock), text(item.binding.statusText));
        ((TextView) item.binding.iconButton).performClick();
        enter("4321", null);
        assertEquals(0x3433, device.get(0x52));
        assertEquals(0x3231, device.get(0x53));
    }

    @Test
    public void shortOrDifferentPinsGiveTheirMessageAndWriteNothing() {
        ProtectViewHolder item = open(0, 1);
        // Counts the requests with 16 in their second byte before any input, so the test can show
        // at the end that none were added.
        long writes = device.requests.stream().filter(r -> r[1] == 16).count();
        // The length message is formatted with 4, the PIN length expected.
        String length = activity.getString(R.string.toast_input_text_length_invalid, "4");
        ((TextView) item.binding.iconButton).performClick();
        assertTrue(enter("123", null).isShowing());
        assertEquals(length, ShadowToast.getTextOfLatestToast());
        ((TextView) item.binding.changeButton).performClick();
        assertTrue(enter("567", "567").isShowing());
        assertEquals(length, ShadowToast.getTextOfLatestToast());
        // The change dialog stays open after each rejection, so the differing pair is typed into
        // the same dialog.
        assertTrue(enter("5678", "5679").isShowing());
        assertEquals(activity.getString(R.string.protect_change_no_match), ShadowToast.getTextOfLatestToast());
        assertEquals(writes, device.requests.stream().filter(r -> r[1] == 16).count());
    }
}
