/*
 * Tests the protocol rules directly against a created CommunicationService, with no activities:
 * frame CRC and length checks, how read and write requests become queued frames, how answers are
 * checked, DataValue parsing and formatting, and lookup of device files and names. setUpService
 * gives the service a device and adds a listener that collects every reported value in reported.
 * Tests read the queue through queued() and clear it between cases.
 */
package ch.brimetra.connect;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.device.DataValue;
import app.device.DeviceLoader;
import app.device.FrameCodec;
import app.device.ScanProgressListener;
import app.device.ScannedDevice;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.communication.CommunicationService.QueuedRequest;
import ch.brimetra.connect.communication.GattResponseHandler;
import ch.brimetra.connect.gsonentities.registers.Register;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the search and connect jobs rest on: frames, requests, answers, values, device files, names. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private CommunicationService service;
    private final List<DataValue> reported = new ArrayList<>();

    /**
     * Each int is cut to its low byte, so 0xFF and -1 both give the byte 0xFF.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    /** The frame with its CRC appended. */
    private static byte[] frame(int... values) {
        byte[] body = bytes(values);
        // The two CRC bytes are appended in the order crc returns them, so a frame built here
        // passes checkCrc.
        byte[] crc = FrameCodec.crc(body.length, body);
        byte[] frame = Arrays.copyOf(body, body.length + 2);
        frame[body.length] = crc[0];
        frame[body.length + 1] = crc[1];
        return frame;
    }

    private static ScannedDevice scanned(String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        // The device file always comes from "AAA 1F 0102". Only the Bluetooth name changes, and
        // displayName is built from that name.
        return new ScannedDevice(device, DeviceLoader.loadDevice(RuntimeEnvironment.getApplication(), "AAA 1F 0102"));
    }

    @Before
    public void setUpService() {
        service = Robolectric.buildService(CommunicationService.class).create().get();
        service.deviceSettings = scanned("AAA 1F 0102");
        // The device is assigned before initialize runs, and the tests rely on its registers, such
        // as serial_number, setpoint and temperature.
        service.initialize();
        service.listeners.put("test", new ScanProgressListener() {
            public void onStart(String origin, int count) {
            }

            public void onRegisterValue(String origin, String registerName, DataValue value) {
                reported.add(value);
            }

            public void onComplete(String origin) {
            }
        });
    }

    /** Adds a register of one value of that type at 0x0100 to the register map. */
    private void register(String name, String type, String access) {
        Register register = new Register();
        register.setName(name);
        register.setAddress("0x0100");
        register.setType(type);
        register.setCount(1);
        register.setAccess(Collections.singletonMap("*", access));
        service.registerMap.registers.put(name, register);
    }

    private List<byte[]> queued() {
        List<byte[]> frames = new ArrayList<>();
        // requestQueue holds batches of requests; flattening them gives the frames in queue order.
        for (LinkedList<QueuedRequest> batch : service.requestQueue) {
            for (QueuedRequest request : batch) {
                frames.add(request.data);
            }
        }
        return frames;
    }

    @Test
    public void frameCodecChecksCrcAndCompleteness() {
        assertArrayEquals(bytes(0x84, 0x0A), FrameCodec.crc(6, bytes(1, 3, 0, 0, 0, 1)));
        byte[] answer = frame(1, 3, 2, 0, 21);
        // Changing the data byte from 21 to 22 makes the appended CRC no longer match.
        assertTrue(FrameCodec.checkCrc(answer.length, answer));
        answer[4] = 22;
        assertFalse(FrameCodec.checkCrc(answer.length, answer));
        // A length of 2 fails even though the array is longer, so only the given length counts.
        assertFalse(FrameCodec.checkCrc(2, answer));
        // function 3: 5 + byte count; function 16: 8; an error answer (function | 0x80): 5
        assertFalse(FrameCodec.isComplete(6, answer));
        // This read answer carries 2 data bytes, so it is complete at 5 + 2 = 7 bytes and not at
        // 6.
        assertTrue(FrameCodec.isComplete(7, answer));
        assertFalse(FrameCodec.isComplete(7, frame(1, 16, 0, 0x30, 0, 1)));
        assertTrue(FrameCodec.isComplete(8, frame(1, 16, 0, 0x30, 0, 1)));
        assertFalse(FrameCodec.isComplete(4, frame(1, 0x83, 2)));
        assertTrue(FrameCodec.isComplete(5, frame(1, 0x83, 2)));
        assertFalse(FrameCodec.isComplete(1, answer));
    }

    @Test
    public void readAndWriteRequestsBuildFramesAndDropWhatTheRegisterForbids() {
        // serial_number U32 at 0x01: two registers; command is write-only, nope is unknown
        service.readRegisters("o", new String[]{"serial_number", "command", "nope"});
        assertEquals(1, service.requestQueue.size());
        // serial_number gives unit 1, function 3, start 0x0001 and count 2. command and nope add
        // nothing, so the single batch holds only this frame.
        assertArrayEquals(frame(1, 3, 0, 1, 0, 2), queued().get(0));
        service.requestQueue.clear();

        // a write goes first, then the read-back and the related registers' reads
        service.addWriteRequest("o", "setpoint", new DataValue("S16", "25"));
        assertEquals(3, queued().size());
        // The write frame is unit 1, function 16, address 0x0030, one word and two bytes, then 25
        // as 0x00 0x19.
        assertArrayEquals(frame(1, 16, 0, 0x30, 0, 1, 2, 0, 25), queued().get(0));
        assertArrayEquals(frame(1, 3, 0, 0x30, 0, 1), queued().get(1));
        // The third frame reads one word at 0x0012.
        assertArrayEquals(frame(1, 3, 0, 0x12, 0, 1), queued().get(2));
        service.requestQueue.clear();

        service.addWriteRequest("o", "temperature", new DataValue("S16", "25"));    // read-only
        service.addWriteRequest("o", "nope", new DataValue("S16", "25"));           // unknown
        service.addWriteRequest("o", "setpoint", new DataValue("U16", "25"));       // other type
        // S16 holds two bytes, so a four-byte value is refused.
        service.addWriteRequest("o", "setpoint", new DataValue("S16", new byte[4])); // wrong size
        register("big", "STRING<252>", "rw");
        // At 252 bytes, or 126 words, this request also leaves the queue empty.
        service.addWriteRequest("o", "big", new DataValue("STRING<252>", "A"));        // no frame
        assertEquals(0, service.requestQueue.size());

        // more than 64 batches queued: reads and writes are dropped
        for (int i = 0; i < 65; i++) {
            // Each single-register read forms its own batch, so 65 calls give 65 batches.
            service.readRegister("o", "temperature");
        }
        service.readRegister("o", "humidity");
        service.addWriteRequest("o", "setpoint", new DataValue("S16", "25"));
        // With 65 batches the queue is past 64, so the humidity read and the setpoint write are
        // both dropped and the size stays 65.
        assertEquals(65, service.requestQueue.size());
    }

    @Test
    public void answersAreCheckedAndABadOneGivesAValueWithoutBytes() {
        GattResponseHandler handler = new GattResponseHandler(service);
        // Each answer follows a queued read of the register it answers. The final isEmpty check
        // shows that every answer, good or bad, uses up its request.
        service.readRegister("o", "temperature");
        // A byte count of 2 followed by the data 0x00 0x15 is read as 21.
        handler.onResponse(frame(1, 3, 2, 0, 21));
        assertEquals("21", service.getValue("temperature").format(null));

        // a byte count of 128 and more is unsigned: a 64-word register
        register("big", "STRING<128>", "r");
        service.readRegister("o", "big");
        int[] words = new int[131];
        words[0] = 1;
        words[1] = 3;
        // As a signed byte, 128 would be -128. The answer is 3 header bytes plus 128 data bytes,
        // hence 131 ints, with 'A' first and zeros after it, where the string ends.
        words[2] = 128;
        words[3] = 'A';
        handler.onResponse(frame(words));
        assertEquals("A", service.getValue("big").format(null));

        byte[] wrongCrc = frame(1, 3, 2, 0, 22);
        // Index 6 is the second CRC byte of this seven-byte frame.
        wrongCrc[6] ^= 1;
        // Each answer fails in a different way: a bad CRC, a byte count of 4 for a one-word
        // register, a write answer (function 16) to a read, and an error answer (0x83).
        byte[][] bad = {wrongCrc, frame(1, 3, 4, 0, 22), frame(1, 16, 0, 0x20, 0, 1), frame(1, 0x83, 2)};
        for (byte[] answer : bad) {
            reported.clear();
            service.readRegister("o", "temperature");
            handler.onResponse(answer);
            // A refused answer still stores and reports a value for the register, but with null
            // bytes, so callers can tell that the read failed.
            assertNull(service.getValue("temperature").bytes);
            assertNull(reported.get(0).bytes);
        }
        assertTrue(service.requestQueue.isEmpty());
    }

    @Test
    public void dataValuesParseFormatAndShift() {
        // 258 is 0x0102, written high byte first as 1 then 2.
        assertArrayEquals(bytes(1, 2), new DataValue("U16", "258").getBytes());
        // Type names are matched regardless of case, and -1 wraps to 0xFF in an unsigned byte.
        assertArrayEquals(bytes(0xFF), new DataValue("u8", "-1").getBytes());
        assertEquals("-2", new DataValue("S16", "-2").format(null));
        assertEquals("65535", new DataValue("U16", bytes(0xFF, 0xFF)).format(null));
        // U32 formats as unsigned, so all ones gives 4294967295 rather than -1.
        assertEquals("4294967295", new DataValue("U32", bytes(0xFF, 0xFF, 0xFF, 0xFF)).format(null));
        // Four bytes in a U16 are two values, joined by a comma and a space.
        assertEquals("1, 2", new DataValue("U16", bytes(0, 1, 0, 2)).format(null));
        // STRING<4> keeps at most 3 characters and ends with a zero byte.
        assertArrayEquals(bytes('A', 'B', 'C', 0), new DataValue("STRING<4>", "ABCDEF").getBytes());
        assertEquals("AB", new DataValue("STRING<4>", "AB").format(null));
        assertEquals("AB, CD", new DataValue("STRING<3>", bytes('A', 'B', 0, 'C', 'D', 0)).format(null));
        // F32 switches to E notation for very small and very large numbers: 0.0001234 and 2500000
        // get exponents, while 0.5 and 123.456 do not.
        assertEquals("1.234E-4", new DataValue("F32", "0.0001234").format(null));
        assertEquals("0.5", new DataValue("F32", "0.5").format(null));
        assertEquals("123.456", new DataValue("F32", "123.456").format(null));
        assertEquals("2.5E6", new DataValue("F32", "2500000").format(null));
        // format returns its argument when the value cannot be formatted: text that does not
        // parse, two bytes for a four-byte type, or an unknown type.
        assertEquals("none", new DataValue("U16", "x").format("none"));
        assertEquals("none", new DataValue("U32", bytes(1, 2)).format("none"));
        assertEquals("none", new DataValue("X9", "1").format("none"));

        DataValue value = new DataValue("U16", bytes(0xAB, 0xCD));
        DataValue four = new DataValue("U16", "4");
        DataValue twelve = new DataValue("U16", "12");
        // shiftBitsUp by 4 moves 0xABCD right to 0x0ABC, and by 12 to 0x000A. shiftBitsDown moves
        // it left within 16 bits, giving 0xBCD0 and 0xD000.
        assertArrayEquals(bytes(0x0A, 0xBC), value.shiftBitsUp(four).getBytes());
        assertArrayEquals(bytes(0x00, 0x0A), value.shiftBitsUp(twelve).getBytes());
        assertArrayEquals(bytes(0xBC, 0xD0), value.shiftBitsDown(four).getBytes());
        assertArrayEquals(bytes(0xD0, 0x00), value.shiftBitsDown(twelve).getBytes());
        assertArrayEquals(bytes(0x08, 0x00), new DataValue("U16", bytes(0, 0x80)).shiftBitsDown(four).getBytes());
        // 65295 is 0xFF0F, which clears bits 4 to 7, so 0xABCD becomes 0xAB0D.
        assertArrayEquals(bytes(0xAB, 0x0D), value.bitwiseAnd(new DataValue("U16", "65295")).getBytes());
        // An operand of another type, S16 for the mask or F32 for the shift, leaves the value
        // unchanged.
        assertEquals(value, value.bitwiseAnd(new DataValue("S16", "6")));
        assertEquals(value, value.shiftBitsUp(new DataValue("F32", "4")));
    }

    @Test
    public void deviceFileIsTheHighestVersionNotAboveTheId() {
        // Both 0200 and 0100 resolve to a file at or below them, so a device reporting a newer
        // version still gets a file.
        assertEquals("Demo Unit", DeviceLoader.loadDevice(context, "AAA 1F 0200").getName());
        assertEquals("Demo Unit", DeviceLoader.loadDevice(context, "AAA 1F 0100").getName());
        assertNull(DeviceLoader.loadDevice(context, "AAA 1F 00FF"));   // falls back to the missing 0000.json
        // An id without a version, one with a five-digit version, or an unknown type gives null.
        assertNull(DeviceLoader.loadDevice(context, "AAA 1F"));
        assertNull(DeviceLoader.loadDevice(context, "AAA 1F 01020"));
        assertNull(DeviceLoader.loadDevice(context, "ZZZ 01 0100"));
    }

    @Test
    public void displayNameIsTypeNameWithTheSerial() {
        // The second part of the name is read as hex, so 1F gives serial 31, which is appended to
        // the type's name.
        assertEquals("Demo Unit 31", scanned("AAA 1F 0102").displayName);
        assertEquals("Demo Unit 7", scanned("AAA 7").displayName);
        // A name without a second part, or with more than three parts, gets no serial.
        assertEquals("Demo Unit", scanned("AAA").displayName);
        assertEquals("Demo Unit", scanned("AAA 1F 0102 X").displayName);
    }
}
