/*
 * Checks each kind of screen control against the device. A change in the view writes a frame, the
 * device register then holds the value, and the view shows what is read back. view, text and
 * drawable reach into the holder at a row and index through the inherited content. lastWrite finds
 * the latest write frame to an address, and confirm presses the positive button of the newest
 * alert dialog. Every action is followed by idle so the queued requests and answers run before the
 * asserts. A view is fetched again after an action because the row may have been bound anew.
 */
package ch.brimetra.connect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import app.layout.bind.RegisterToolBinding;
import app.screens.NoDataHolder;
import app.screens2.PlainViewHolder;
import app.screens2.RegisterViewHolder;
import ch.brimetra.connect.views.CustomDropdown;
import ch.brimetra.connect.views.CustomTextbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ControlsTest extends ScreenAppTest {

    private View view(int row, int index, int id) {
        return content(row, index).itemView.findViewById(id);
    }

    private String text(int row, int index, int id) {
        return ((TextView) view(row, index, id)).getText().toString();
    }

    /**
     * Returns the resource id the image's drawable was created from, so it can be compared with
     * R.drawable ids.
     */
    private int drawable(int row, int index, int id) {
        return shadowOf(((ImageView) view(row, index, id)).getDrawable()).getCreatedFromResId();
    }

    /** The request frames of function 16 (write) to address, whole. */
    private byte[] lastWrite(int address) {
        // Overwrites found on each match, so the last matching frame in request order wins; it
        // stays null when no write to that address was sent.
        byte[] found = null;
        for (byte[] frame : device.requests) {
            // & binds tighter than |, so without parentheses this is still the shifted high byte
            // or-ed with the masked low byte; 0x00, 0x30 gives 0x0030.
            if (frame[1] == 16 && ((frame[2] & 0xFF) << 8 | frame[3] & 0xFF) == address) {
                found = frame;
            }
        }
        return found;
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits 500 ms on the looper so the write started by the button runs and is read back.
        idle(500);
    }

    @Test
    public void textboxWritesTheTypedValueOnDoneAndReadsItBack() {
        open("Settings");
        CustomTextbox box = (CustomTextbox) view(0, 1, R.id.item_element_textbox);
        assertEquals("20", box.getText().toString());
        box.setText("25");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(500);
        // The frame holds function 16, address 0x0030, one register, two data bytes, and 25 in the
        // last two bytes.
        assertArrayEquals(new byte[]{1, 16, 0, 0x30, 0, 1, 2, 0, 25}, Arrays.copyOf(lastWrite(0x30), 9));
        assertEquals(25, device.get(0x30));
        // The request right after the write is a read (function 3) of one register at 0x30, so the
        // box shows the device's value, not just the typed text.
        byte[] readBack = device.requests.get(device.requests.indexOf(lastWrite(0x30)) + 1);
        assertArrayEquals(new byte[]{1, 3, 0, 0x30, 0, 1}, Arrays.copyOf(readBack, 6));
        assertEquals("25", ((TextView) view(0, 1, R.id.item_element_textbox)).getText().toString());
    }

    @Test
    public void textImageSeparatorUnknownTypeAndUnboundContentShowTheirRows() {
        open("Overview");
        assertEquals(R.drawable.device_image, drawable(0, 0, R.id.item_element_image));
        assertEquals("Demo Unit - live values at a glance.", text(0, 1, R.id.item_element_text));
        // Row 1 has a PlainViewHolder, row 8 is bound to the base ScreenItemHolder class itself,
        // and row 9 gets a NoDataHolder with its placeholder text.
        assertTrue(content(1, 0) instanceof PlainViewHolder);
        assertEquals(app.screens2.ScreenItemHolder.class, content(8, 0).getClass());
        assertTrue(content(9, 1) instanceof NoDataHolder);
        assertEquals("No current data", text(9, 1, R.id.item_element_textbox));
    }

    @Test
    public void buttonWritesItsHexValueOrCopiedRegisterAfterConfirmation() {
        // Register 0x33 holds 22. The Settings button copies it into 0x30 once the dialog is
        // confirmed, and the text box in row 0 shows it after the read-back.
        device.set(0x33, 22);
        open("Settings");
        view(2, 0, R.id.item_element_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Replace the setpoint with the default value?", shadowOf(dialog).getMessage().toString());
        confirm();
        assertEquals(22, device.get(0x30));
        assertEquals("22", text(0, 1, R.id.item_element_textbox));
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(500);
        tile("Commands").performClick();
        idle(500);
        // The first Commands button writes 1 to 0x40 without a dialog; the second one asks first
        // and writes 2.
        view(0, 0, R.id.item_element_button).performClick();
        idle(500);
        assertEquals(1, device.get(0x40));
        view(1, 0, R.id.item_element_button).performClick();
        confirm();
        assertEquals(2, device.get(0x40));
    }

    @Test
    public void dropdownWritesTheChosenItemOrOtherAndReadOnlyShowsTheText() {
        open("Settings");
        CustomDropdown dropdown = (CustomDropdown) view(8, 1, R.id.item_element_dropdown);
        assertEquals("Off", dropdown.getSelectedItem());
        // Item 1 writes its index 1 to 0x35 while row 9 stays gone.
        dropdown.setSelection(1);
        idle(500);
        assertEquals(1, device.get(0x35));
        assertEquals(View.GONE, row(9).getVisibility());
        ((CustomDropdown) view(8, 1, R.id.item_element_dropdown)).setSelection(3);
        idle(500);
        assertEquals(0xFF, device.get(0x35));
        assertEquals("Custom", ((CustomDropdown) view(8, 1, R.id.item_element_dropdown)).getSelectedItem());
        assertEquals(View.VISIBLE, row(9).getVisibility());
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(500);
        tile("Overview").performClick();
        idle(500);
        // On Overview the same register is shown read-only: the dropdown is gone and its text box
        // shows the item text.
        assertEquals(View.GONE, view(5, 1, R.id.item_element_dropdown).getVisibility());
        assertEquals("Stopped", text(5, 1, R.id.item_element_dropdown_textbox));
    }

    @Test
    public void switchWritesItsValueOrItsMaskedBitInvertedOrNot() {
        open("Settings");
        // This switch writes its plain value, 1, to 0x37.
        Switch output = (Switch) view(4, 1, R.id.item_element_switch);
        assertFalse(output.isChecked());
        output.performClick();
        idle(500);
        assertEquals(1, device.get(0x37));
        assertTrue(((Switch) view(4, 1, R.id.item_element_switch)).isChecked());
        // Night and beeper share 0x38. Night starts off and beeper starts on, so beeper shows its
        // bit inverted.
        Switch night = (Switch) view(10, 1, R.id.item_element_switch);
        Switch beeper = (Switch) view(12, 1, R.id.item_element_switch);
        assertFalse(night.isChecked());
        assertTrue(beeper.isChecked());
        night.performClick();
        idle(500);
        // Night sets 0x38 to 1 and shows row 11. Turning beeper off then sets its bit: 1 | 2 = 3.
        assertEquals(1, device.get(0x38));
        assertEquals(View.VISIBLE, row(11).getVisibility());
        ((Switch) view(12, 1, R.id.item_element_switch)).performClick();
        idle(500);
        assertEquals(3, device.get(0x38));
        assertFalse(((Switch) view(12, 1, R.id.item_element_switch)).isChecked());
    }

    @Test
    public void pickerWritesTheZeroBasedIndexOfTheOneBasedChoice() {
        open("Settings");
        // The picker shows choices from 1. Item 2 of its four list entries is choice 3, which
        // writes 2 to 0x39.
        assertEquals("1", text(13, 0, R.id.item_element_picker_value));
        view(13, 0, R.id.item_element_picker).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(2);
        idle(500);
        assertEquals(2, device.get(0x39));
        assertEquals("3", text(13, 0, R.id.item_element_picker_value));
    }

    @Test
    public void radioWritesTheCheckedItemOrOther() {
        device.set(0x37, 1);
        open("Settings");
        RadioGroup group = (RadioGroup) view(7, 0, R.id.item_element_radio);
        assertEquals(4, group.getChildCount());
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        // Button 2 writes its index 2 to 0x36. Button 3, labelled Auto, writes 3 and is still
        // checked after the read-back rebinds the row.
        group.getChildAt(2).performClick();
        idle(500);
        assertEquals(2, device.get(0x36));
        ((RadioGroup) view(7, 0, R.id.item_element_radio)).getChildAt(3).performClick();
        idle(500);
        assertEquals(3, device.get(0x36));
        assertEquals("Auto", ((RadioButton) group.getChildAt(3)).getText().toString());
        assertTrue(((RadioButton) ((RadioGroup) view(7, 0, R.id.item_element_radio)).getChildAt(3)).isChecked());
    }

    @Test
    public void sliderWritesWithinBoundsFromRegistersOrLiterals() {
        open("Settings");
        // The bounds come from registers and give max 25 and progress 15 for the value 20, so
        // progress is the value less 5. Progress 20 therefore writes 25, which the text box in row
        // 0 then shows.
        SeekBar setpoint = (SeekBar) view(1, 0, R.id.item_element_seekbar_slider);
        assertEquals(25, setpoint.getMax());
        assertEquals(15, setpoint.getProgress());
        setpoint.setProgress(20);
        // The write is triggered through the listener's onStopTrackingTouch, called here as a
        // finger lift would.
        shadowOf(setpoint).getOnSeekBarChangeListener().onStopTrackingTouch(setpoint);
        idle(500);
        assertEquals(25, device.get(0x30));
        assertEquals("25", text(0, 1, R.id.item_element_textbox));
        // Brightness has literal bounds with max 100 and no offset, so progress 70 writes 70 to
        // 0x34.
        SeekBar brightness = (SeekBar) view(5, 1, R.id.item_element_seekbar_slider);
        assertEquals(100, brightness.getMax());
        brightness.setProgress(70);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        idle(500);
        assertEquals(70, device.get(0x34));
    }

    @Test
    public void hintShowsItsTextFilledWithTheRegisterValues() {
        open("Overview");
        view(6, 1, R.id.item_element_hint).performClick();
        // The hint's text is filled with the current temperature 21 and humidity 45 from their
        // registers.
        assertEquals("Temperature 21 °C, humidity 45 %.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void registerToolReadsAndWritesAnyRegisterByHexOrDecimalAddress() {
        mode("manufacturer");
        open("Service");
        RegisterToolBinding tool = ((RegisterViewHolder) content(0, 0)).binding;
        // The address field starts in hex: 0070 is 0x70. Reading 20 reads 0x20, which holds 21.
        assertEquals("0070", tool.addressValue.getText().toString());
        tool.addressValue.setText("20");
        tool.readButton.performClick();
        idle(500);
        assertEquals("21", tool.valueValue.getText().toString());
        // Switching the address type to decimal converts the field from 0x20 to 32; the 48 typed
        // next is 0x30.
        tool.addressType.setSelection(1);
        idle(500);
        assertEquals("32", tool.addressValue.getText().toString());
        tool.addressValue.setText("48");
        tool.typeDropdown.setSelection(3);
        idle(500);
        // With the type at index 3, -3 is written as its 16-bit two's complement 0xFFFD and read
        // back as -3.
        tool.valueValue.setText("-3");
        tool.writeButton.performClick();
        idle(500);
        assertEquals(0xFFFD, device.get(0x30));
        assertEquals("-3", tool.valueValue.getText().toString());
    }

    @Test
    public void statusShowsGreenOrRedByValueOrMaskedBitAndVersionItsValue() {
        // 0x10 at 1 makes row 0 red. After it drops to 0, idle 5500 covers more than two 2 s
        // polls, so the row turns green.
        device.set(0x10, 1);
        device.set(0x13, 4);
        open("screen_status");
        assertEquals(R.drawable.ic_status_red, drawable(0, 1, R.id.item_element_image));
        assertEquals(R.drawable.ic_status_green, drawable(1, 1, R.id.item_element_image));
        assertEquals(R.drawable.ic_status_red, drawable(2, 1, R.id.item_element_image));
        device.set(0x10, 0);
        idle(5500);
        assertEquals(R.drawable.ic_status_green, drawable(0, 1, R.id.item_element_image));
        // The version row shows its value in a text box that can't take focus.
        assertEquals("258", text(4, 1, R.id.item_element_textbox));
        assertFalse(view(4, 1, R.id.item_element_textbox).isFocusable());
    }
}
