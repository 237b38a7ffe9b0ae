/*
 * Simulates one Modbus slave reachable over Bluetooth LE for Robolectric tests. The constructor
 * switches on Bluetooth and GPS, names the device, and builds a service with a notifying rx and a
 * writable tx. It then registers a scan result and a GATT connection interceptor, so that accept()
 * can swap the app's callback for Relay. Each write to tx passes through Relay to receive(), which
 * collects chunks into a frame, logs the frame in requests, and lets answer() read or update
 * memory.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for a Bluetooth LE device under Robolectric (not the real device). It advertises its
 * name to the LE scans the app starts, accepts connectGatt, answers the GATT calls on the main
 * looper, and answers Modbus RTU requests (function 3 read, function 16 write) from its own
 * register memory of 16-bit words, notifying each answer on rx in chunks of at most 20 bytes.
 */
public final class BleDeviceStandIn {

    /** The UUIDs of the demo device file's protocol (assets/devices/AAA). */
    public static final String SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String RX = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String TX = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";

    public final BluetoothDevice device;
    /** 16-bit words by register address; written words are kept. */
    public final Map<Integer, Integer> memory = new HashMap<>();
    public final int slave;
    public final BluetoothGattService service;
    public final BluetoothGattCharacteristic rx;
    public final BluetoothGattCharacteristic tx;
    public BluetoothGatt gatt;
    /** The app's callback; the shadow's callback is a relay that posts to the main looper. */
    public BluetoothGattCallback appCallback;
    /** Every request frame received, whole. */
    public final java.util.List<byte[]> requests = new java.util.ArrayList<>();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Advertises under name (e.g. "AAA 1F 0102") with the given slave id and the UUIDs of the
     * device file's protocol. Bluetooth and the GPS provider are switched on.
     */
    public BleDeviceStandIn(String address, String name, int slave, String serviceUuid, String rxUuid, String txUuid) {
        this.slave = slave;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        ShadowLocationManager location = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        service = new BluetoothGattService(UUID.fromString(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        rx = new BluetoothGattCharacteristic(UUID.fromString(rxUuid), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        config.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        rx.addDescriptor(config);
        tx = new BluetoothGattCharacteristic(UUID.fromString(txUuid), BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadowDevice.setGattConnectionInterceptor(this::accept);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, null, -60, 0));
    }

    /** Sets words from address on. */
    public void set(int address, int... words) {
        for (int i = 0; i < words.length; i++) {
            memory.put(address + i, words[i] & 0xFFFF);
        }
    }

    public int get(int address) {
        return memory.getOrDefault(address, 0);
    }

    /** The link drops, as when the device goes out of range. */
    public void dropLink() {
        handler.post(() -> appCallback.onConnectionStateChange(gatt, 8, BluetoothGatt.STATE_DISCONNECTED));
    }

    /** The link comes back. */
    public void restoreLink() {
        handler.post(() -> appCallback.onConnectionStateChange(gatt, 0, BluetoothGatt.STATE_CONNECTED));
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        appCallback = shadowGatt.getGattCallback();
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(rx);
        shadowGatt.setGattCallback(new Relay());
        // through the shadow, so that it counts the link as up and answers gatt.disconnect()
        shadowGatt.notifyConnection(device.getAddress());
    }

    /** Takes one written chunk; a whole request frame is answered. */
    private void receive(byte[] chunk) {
        incoming.write(chunk, 0, chunk.length);
        byte[] frame = incoming.toByteArray();
        // Unlike a Modbus RTU line, where a frame ends at a silent gap, frames here are cut by
        // length. Function 16 takes 9 bytes plus the byte count at index 6, so writing 2 words
        // needs 9 + 4 = 13 bytes; every other frame is taken as 8 bytes.
        int length = frame.length < 7 ? 8 : frame[1] == 16 ? 9 + (frame[6] & 0xFF) : 8;
        if (frame.length < length) {
            return;
        }
        incoming.reset();
        requests.add(frame);
        byte[] answer = answer(frame);
        if (answer == null) {
            return;
        }
        for (int offset = 0; offset < answer.length; offset += 20) {
            byte[] part = Arrays.copyOfRange(answer, offset, Math.min(answer.length, offset + 20));
            handler.post(() -> {
                rx.setValue(part);
                appCallback.onCharacteristicChanged(gatt, rx);
            });
        }
    }

    /** The answer frame, or null for another slave or a wrong CRC (a device stays silent). */
    private byte[] answer(byte[] frame) {
        int n = frame.length;
        if ((frame[0] & 0xFF) != slave || !Arrays.equals(crc(frame, n - 2), Arrays.copyOfRange(frame, n - 2, n))) {
            return null;
        }
        int address = ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
        int count = ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
        byte[] body;
        if (frame[1] == 3) {
            body = new byte[3 + 2 * count];
            body[2] = (byte) (2 * count);
            for (int i = 0; i < count; i++) {
                body[3 + 2 * i] = (byte) (get(address + i) >> 8);
                body[4 + 2 * i] = (byte) get(address + i);
            }
        } else if (frame[1] == 16) {
            for (int i = 0; i < count; i++) {
                set(address + i, ((frame[7 + 2 * i] & 0xFF) << 8) | (frame[8 + 2 * i] & 0xFF));
            }
            body = Arrays.copyOf(frame, 6);
        } else {
            body = new byte[]{0, (byte) (frame[1] | 0x80), 1};
        }
        body[0] = (byte) slave;
        body[1] = body[1] == 0 ? frame[1] : body[1];
        byte[] answer = Arrays.copyOf(body, body.length + 2);
        System.arraycopy(crc(body, body.length), 0, answer, body.length, 2);
        return answer;
    }

    /** CRC-16/MODBUS of the first length bytes, low byte first. */
    public static byte[] crc(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return new byte[]{(byte) crc, (byte) (crc >> 8)};
    }

    /** Hands the shadow's synchronous callbacks on to the app's callback on the main looper. */
    private final class Relay extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> appCallback.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> appCallback.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status, byte[] value) {
            handler.post(() -> appCallback.onDescriptorRead(g, descriptor, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> appCallback.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] chunk = characteristic.getValue().clone();
            handler.post(() -> appCallback.onCharacteristicWrite(g, characteristic, status));
            receive(chunk);
        }
    }
}
