/*
 * Checks holders and helpers on a CommunicationService with no link. setUp fills its fields by
 * hand with the demo device's register map in user mode, and value() stores register values as if
 * they had been read. Each test then binds a holder or runs a helper on that state. Writes are
 * never sent; they stay in the request queue, where written() cuts the value bytes out of each
 * frame.
 */
package ch.brimetra.connect;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.SpannedString;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.device.DataValue;
import app.device.DeviceLoader;
import app.device.FrameCodec;
import app.device.ItemElementBinding;
import app.screens.NoDataHolder;
import app.screens.ScreenItemHolder;
import app.screens2.ButtonItemHolder;
import app.screens2.DropdownItemHolder;
import app.screens2.HexInputFilter;
import app.screens2.RadioViewHolder;
import app.screens2.RegisterViewHolder;
import app.screens2.SeekBarViewHolder;
import app.screens2.SwitchHolder;
import app.screens2.UInt16InputFilter;
import app.util.ViewUtils;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.combos.Combo;
import ch.brimetra.connect.gsonentities.screens.ActionsItem;
import ch.brimetra.connect.gsonentities.screens.ScreenItem;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The rules the screens rest on, on the demo device's registers and combos without a link. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {

    /**
     * Themed, so the layouts inflated here resolve the app theme's attributes.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final Gson gson = new Gson();
    private CommunicationService service;

    @Before
    public void setUp() {
        // Built anew before every test, so values and queued writes never carry over. The service
        // is created only for its fields, which are then replaced.
        service = Robolectric.buildService(CommunicationService.class).create().get();
        service.valueStore = new ItemElementBinding();
        service.registerMap = new DeviceLoader(context, DeviceLoader.loadDevice(context, "AAA 1F 0102"), "user");
        service.requestQueue = new LinkedList<>();
        service.frameCodec = new FrameCodec(1);
        service.listeners = new HashMap();
    }

    /**
     * Stores a value under the register's name in the root map of the value store, as a read
     * would.
     */
    @SuppressWarnings("unchecked")
    private void value(String register, String type, String text) {
        ((Map<String, DataValue>) service.valueStore.root).put(register, new DataValue(type, text));
    }

    /** The value bytes of the n-th write queued, from the end. */
    private byte[] written(int fromEnd) {
        // fromEnd 0 is the last queued request. Its first frame loses its first 7 and last 2
        // bytes, leaving the value bytes.
        byte[] frame = service.requestQueue.get(service.requestQueue.size() - 1 - fromEnd).getFirst().data;
        return Arrays.copyOfRange(frame, 7, frame.length - 2);
    }

    /** Visibility and alpha of a row with that rule, evaluated at once. */
    private String rule(String visibility) {
        // applyVisibility runs the rule at once on the stored values. A disable, or an unmet
        // enable, keeps the row visible with alpha below 1, which reads as shown dimmed.
        ScreenItemHolder holder = new ScreenItemHolder(LayoutInflater.from(context).inflate(R.layout.screen_item, null));
        holder.communication = service;
        holder.screenItem = gson.fromJson("{\"content\": [], \"visibility\": " + visibility + "}", ScreenItem.class);
        holder.applyVisibility(null);
        View row = (View) holder.binding.element;
        return (row.getVisibility() == View.VISIBLE ? "shown" : "gone") + (row.getAlpha() < 1 ? " dimmed" : "");
    }

    private ScreenItemContent content(String json) {
        return gson.fromJson(json, ScreenItemContent.class);
    }

    @Test
    public void visibilityTakesListedValuesComboModeAndBitmaskInvertedOrNot() {
        // run_state 2 and option_bits 0x25 (binary 100101) drive the cases below.
        value("run_state", "U16", "2");
        value("option_bits", "U16", String.valueOf(0x25));
        // 2 is listed, so show applies. A hide of [1] inverted matches because 2 is not 1.
        assertEquals("shown", rule("{\"type\": \"show\", \"condition\": [[{\"reg\": \"run_state\", \"values\": [\"1\", \"2\"]}]]}"));
        assertEquals("gone", rule("{\"type\": \"hide\", \"condition\": [[{\"reg\": \"run_state\", \"values\": [\"1\"], \"inverted\": true}]]}"));
        // The active_run_states combo holds a value matching 2, so the row dims, while the
        // inverted fan_speeds case leaves it undimmed.
        assertEquals("shown dimmed", rule("{\"type\": \"disable\", \"condition\": [[{\"reg\": \"run_state\", \"combo\": \"active_run_states\"}]]}"));
        assertEquals("shown", rule("{\"type\": \"disable\", \"condition\": [[{\"reg\": \"run_state\", \"combo\": \"fan_speeds\", \"inverted\": true}]]}"));
        // The service is loaded in user mode, so an enable for manufacturer dims the row and an
        // enable for user does not.
        assertEquals("shown dimmed", rule("{\"type\": \"enable\", \"condition\": [[{\"reg\": \"run_state\", \"mode\": [\"manufacturer\"]}]]}"));
        assertEquals("shown", rule("{\"type\": \"enable\", \"condition\": [[{\"reg\": \"run_state\", \"mode\": [\"user\"]}]]}"));
        // pos_digit acts as a shift. (0x25 >> 4) & 0x3 is 2, a listed value, so the row is shown;
        // (0x25 >> 1) & 1 is 0, not 1, so it is gone.
        assertEquals("shown", rule("{\"type\": \"show\", \"condition\": [[{\"reg\": \"option_bits\", \"bitmask\": {\"pos_digit\": 4, \"mask\": \"0x3\"}, \"values\": [\"2\"]}]]}"));
        assertEquals("gone", rule("{\"type\": \"show\", \"condition\": [[{\"reg\": \"option_bits\", \"bitmask\": {\"pos_digit\": 1, \"mask\": \"1\"}, \"values\": [\"1\"]}]]}"));
    }

    @Test
    public void visibilityNeedsEveryConditionOfOneGroupAndAValueForEach() {
        // Conditions in one inner list must all hold, while the outer list offers alternatives.
        // The first rule fails on enable_output 0, and the second passes through its run_state
        // group. warning_status has no stored value and stays unmatched even inverted, and a hide
        // with no condition at all hides the row.
        value("run_state", "U16", "1");
        value("enable_output", "U16", "0");
        assertEquals("gone", rule("{\"type\": \"show\", \"condition\": [[{\"reg\": \"run_state\", \"values\": [\"1\"]}, {\"reg\": \"enable_output\", \"values\": [\"1\"]}]]}"));
        assertEquals("shown", rule("{\"type\": \"show\", \"condition\": [[{\"reg\": \"enable_output\", \"values\": [\"1\"]}], [{\"reg\": \"run_state\", \"values\": [\"1\"]}]]}"));
        assertEquals("gone", rule("{\"type\": \"show\", \"condition\": [[{\"reg\": \"warning_status\", \"values\": [\"0\"], \"inverted\": true}]]}"));
        assertEquals("gone", rule("{\"type\": \"hide\"}"));
    }

    @Test
    public void aNullContentEntryIsANoDataRow() {
        // A null entry creates a NoDataHolder for its view type and adds no register to getRegs.
        ScreenItemHolder holder = new ScreenItemHolder(LayoutInflater.from(context).inflate(R.layout.screen_item, null));
        holder.communication = service;
        holder.screenItem = gson.fromJson("{\"content\": [null]}", ScreenItem.class);
        ((RecyclerView) holder.binding.element).setLayoutManager(new LinearLayoutManager(context));
        assertTrue(holder.new ContentAdapter().onCreateViewHolder((ViewGroup) holder.binding.element, 0) instanceof NoDataHolder);
        assertTrue(holder.screenItem.getRegs().isEmpty());
    }

    @Test
    public void radioBoundAgainShowsOnlyTheNewCombosButtons() {
        // Rebinding to the run_states combo must drop the fan_speeds buttons. The three children
        // are the new combo's, and none is checked since 3 matches none of them.
        value("fan_speed", "U16", "3");
        RadioViewHolder radio = new RadioViewHolder(LayoutInflater.from(context).inflate(R.layout.screen_item_radio, null));
        radio.bind(service, content("{\"type\": \"radio\", \"text\": \"fan_speeds\", \"regs\": [\"fan_speed\"]}"));
        assertTrue(radio.bind(service, content("{\"type\": \"radio\", \"text\": \"run_states\", \"regs\": [\"fan_speed\"]}")));
        RadioGroup group = (RadioGroup) radio.binding.element;
        assertEquals(3, group.getChildCount());
        assertEquals(-1, group.getCheckedRadioButtonId());
    }

    @Test
    public void readOnlyDropdownWithoutItemsShowsTheOtherText() {
        value("temperature", "S16", "21");
        // A combo with only an other entry: the dropdown shows that entry's text for any value,
        // here 21, and bind still returns true.
        service.registerMap.combos.put("only_other", gson.fromJson("{\"other\": {\"value\": \"0x00FF\", \"text\": \"Custom\"}}", Combo.class));
        DropdownItemHolder dropdown = new DropdownItemHolder(LayoutInflater.from(context).inflate(R.layout.screen_item_dropdown, null));
        assertTrue(dropdown.bind(service, content("{\"type\": \"dropdown\", \"text\": \"only_other\", \"regs\": [\"temperature\"]}")));
        assertEquals("Custom", ((TextView) dropdown.binding.textbox).getText().toString());
    }

    @Test
    public void switchSetsAndClearsOnlyItsMaskedBits() {
        // 0xC5 is binary 11000101, so bits 4 and 5 are clear and the switch is off. Turning it on
        // writes 0xC5 | 0x30 = 0xF5, turning it off restores 0xC5, and every other bit stays as
        // read.
        value("option_bits", "U16", String.valueOf(0xC5));
        SwitchHolder holder = new SwitchHolder(LayoutInflater.from(context).inflate(R.layout.screen_item_switch, null));
        holder.bind(service, content("{\"type\": \"switch\", \"regs\": [\"option_bits\"], \"bitmask\": {\"pos_digit\": 4, \"mask\": \"0x3\"}}"));
        View toggle = (View) holder.binding.element;
        toggle.performClick();
        assertArrayEquals(new byte[]{0, (byte) 0xF5}, written(0));
        toggle.performClick();
        assertArrayEquals(new byte[]{0, (byte) 0xC5}, written(0));
        // The value is stored again for the inverted switch. Bit 8 is clear, so the inverted
        // switch shows on; the first click sets bit 8, giving 0x01C5, and the second clears it
        // again.
        value("option_bits", "U16", String.valueOf(0xC5));
        SwitchHolder inverted = new SwitchHolder(LayoutInflater.from(context).inflate(R.layout.screen_item_switch, null));
        inverted.bind(service, content("{\"type\": \"switch\", \"regs\": [\"option_bits\"], \"bitmask\": {\"pos_digit\": 8, \"mask\": \"1\", \"invert\": true}}"));
        ((View) inverted.binding.element).performClick();
        assertArrayEquals(new byte[]{1, (byte) 0xC5}, written(0));
        ((View) inverted.binding.element).performClick();
        assertArrayEquals(new byte[]{0, (byte) 0xC5}, written(0));
    }

    @Test
    public void comboAndActionValuesAreHexBytesInTheTargetRegistersType() {
        // Values are read as hex with or without a 0x prefix, so 123 means 0x0123.
        assertArrayEquals(new byte[]{0, (byte) 0xFF}, ViewUtils.parseBytes("0x00FF"));
        assertArrayEquals(new byte[]{1, 0x23}, ViewUtils.parseBytes("123"));
        value("setpoint_default", "S16", "-4");
        List<ActionsItem> actions = Arrays.asList(gson.fromJson("[{\"key\": \"command\", \"value\": \"0x00A5\"},"
                + " {\"key\": \"setpoint\", \"value\": \"reg:setpoint_default\"}, {\"key\": \"nothing\", \"value\": \"0x0001\"},"
                + " {\"key\": \"command\", \"value\": \"0x0001\"}]", ActionsItem[].class));
        // Of four actions only two writes are queued: command 0x00A5 first, then setpoint copied
        // from setpoint_default, where -4 as S16 is 0xFFFC. The key with no register and the
        // second command add nothing.
        ButtonItemHolder.executeActions(service, actions, context);
        assertEquals(2, service.requestQueue.size());
        assertArrayEquals(new byte[]{0, (byte) 0xA5}, written(1));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFC}, written(0));
    }

    @Test
    public void registerToolConvertsItsAddressBetweenHexAndDecimal() {
        RegisterViewHolder tool = new RegisterViewHolder(LayoutInflater.from(context).inflate(R.layout.screen_item_register_tool, null));
        tool.bind(service, content("{\"type\": \"register_tool\", \"regs\": [\"tool_register\"]}"));
        // Attaching the view to an activity, and idling the main looper after each setSelection,
        // lets the selection callback run before the field is read.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(tool.itemView);
        // The address starts as hex 0070, and switching to decimal shows 112. 4096 typed in
        // decimal formats back as 1000, and 255 becomes FF once hex is chosen again. In hex the
        // field keeps a text input class.
        assertEquals("0070", tool.formattedValue());
        assertEquals(InputType.TYPE_CLASS_TEXT, tool.binding.addressValue.getInputType() & InputType.TYPE_MASK_CLASS);
        tool.binding.addressType.setSelection(1);
        shadowOf(getMainLooper()).idle();
        assertEquals("112", tool.binding.addressValue.getText().toString());
        tool.binding.addressValue.setText("4096");
        assertEquals("1000", tool.formattedValue());
        tool.binding.addressValue.setText("255");
        tool.binding.addressType.setSelection(0);
        shadowOf(getMainLooper()).idle();
        assertEquals("FF", tool.binding.addressValue.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, tool.binding.addressValue.getInputType() & InputType.TYPE_MASK_CLASS);
        // The read button stores the hex text as the register's address.
        tool.binding.readButton.performClick();
        assertEquals("FF", service.getRegister("tool_register").getAddress());
    }

    @Test
    public void addressFiltersKeepHexDigitsAndDecimalsUpToFFFF() {
        // The hex filter drops -, g and the space and upper-cases the rest, so 1a-2g f becomes
        // 1A2F. For the decimal filter, null accepts the edit and an empty result rejects it. 6553
        // followed by 5 is 65535 and is accepted, while 65536 and a letter are refused.
        assertEquals("1A2F", new HexInputFilter().filter("1a-2g f", 0, 7, new SpannedString(""), 0, 0).toString());
        UInt16InputFilter decimal = new UInt16InputFilter();
        assertNull(decimal.filter("5", 0, 1, new SpannedString("6553"), 4, 4));
        assertEquals("", decimal.filter("6", 0, 1, new SpannedString("6553"), 4, 4).toString());
        assertEquals("", decimal.filter("x", 0, 1, new SpannedString("1"), 1, 1).toString());
        // the text after the edit counts: a digit before 6000, a new value over the old, an emptied field
        assertEquals("", decimal.filter("9", 0, 1, new SpannedString("6000"), 0, 0).toString());
        assertNull(decimal.filter("7", 0, 1, new SpannedString("65535"), 0, 5));
        assertNull(decimal.filter("", 0, 0, new SpannedString("12"), 0, 2));
    }

    @Test
    public void sliderCountsFromANegativeMinimumAndAnUnreadMaximumIs100() {
        // With literal bounds -10 and 10 the bar counts from the minimum. Its max is 10 - (-10) =
        // 20, and value 5 sits at progress 5 - (-10) = 15.
        value("setpoint", "S16", "5");
        SeekBarViewHolder literal = new SeekBarViewHolder(LayoutInflater.from(context).inflate(R.layout.screen_item_seekbar, null));
        literal.bind(service, content("{\"type\": \"slider\", \"regs\": [\"setpoint\", \"-10\", \"10\"]}"));
        SeekBar bar = (SeekBar) literal.binding.element;
        assertEquals(20, bar.getMax());
        assertEquals(15, bar.getProgress());
        SeekBarViewHolder unread = new SeekBarViewHolder(LayoutInflater.from(context).inflate(R.layout.screen_item_seekbar, null));
        // brightness has no stored value, so its maximum counts as 100 and the bar max is 100 - 2
        // = 98. A slider with no registers makes bind return false.
        unread.bind(service, content("{\"type\": \"slider\", \"regs\": [\"setpoint\", \"2\", \"brightness\"]}"));
        assertEquals(98, ((SeekBar) unread.binding.element).getMax());
        assertFalse(new SeekBarViewHolder(LayoutInflater.from(context).inflate(R.layout.screen_item_seekbar, null))
                .bind(service, content("{\"type\": \"slider\"}")));
    }
}
