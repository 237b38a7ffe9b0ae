/*
 * Drives a GATT connection to one device: it turns connection state changes into broadcasts on the
 * communication service, locates the protocol's service and rx/tx characteristics, makes sure
 * notifications are enabled, sends queued chunks and assembles notification chunks into frames.
 * Control moves from onConnectionStateChange to onServicesDiscovered, then after one second to
 * discoverTask and a descriptor read/write cycle that ends with a discovered broadcast. During an
 * exchange, notifications fill readBuffer under the manager's lock until a frame is complete, and
 * writeTask hands the bytes to listener on the main thread; timeoutTask, cancelled on completion,
 * ends the exchange with a null response instead. reset clears the per-connection state after a
 * deliberate disconnect.
 */
package app.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import app.util.ViewUtils;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.communication.GattResponseHandler;
import ch.brimetra.connect.gsonentities.BleProtocol;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Runs one request/response exchange over a GATT connection. listener must be a
 * GattResponseHandler, since the callbacks cast it to reach its communication service.
 */
public final class BleGattManager {
    public BluetoothDevice device;
    /**
     * Supplies the service, rx and tx UUID strings read in onServicesDiscovered, so it must be set
     * before the first discovery on a connection.
     */
    public BleProtocol protocol;
    public BluetoothGatt gatt;
    /**
     * Null until the first successful discovery; once set, later discoveries take the reconnect
     * branch, and only reset clears it.
     */
    public BluetoothGattService service;
    /**
     * Carries incoming notifications; discoverTask checks its configuration descriptor.
     */
    public BluetoothGattCharacteristic rxCharacteristic;
    /**
     * Written with each queued chunk in onCharacteristicWrite.
     */
    public BluetoothGattCharacteristic txCharacteristic;
    public ConnectionListener listener;
    /**
     * True from a connected callback until the next disconnected one; it tells the disconnect
     * branch whether the queue receiver was registered.
     */
    public boolean connected;
    /**
     * Marks a requested disconnect: the next disconnected callback closes gatt and resets instead
     * of reporting a lost connection, then clears this flag.
     */
    public boolean disconnecting;
    /**
     * While false, incoming notifications are dropped and the buffer cleared; writeTask and
     * timeoutTask set it false when an exchange ends.
     */
    public boolean writePending;
    public final Runnable writeTask;
    public final TimeoutTask timeoutTask;
    public final Runnable discoverTask;
    public final BluetoothGattCallback gattCallback;
    /**
     * Chunks waiting to be sent; onCharacteristicWrite takes the head after each completed write.
     */
    public final LinkedList<ByteBuffer> writeQueue;
    /**
     * Holds at most 512 bytes of one frame; its position is the number of bytes received so far.
     */
    public final ByteBuffer readBuffer;
    /**
     * Main-looper handler for the delayed discovery check, the response delivery and the timeout.
     */
    public final Handler handler;
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG;

    static {
        // Standard Client Characteristic Configuration descriptor; bit 0 of its first byte turns
        // notifications on.
        CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }

    public BleGattManager() {
        super();
        // Posted once a frame is complete. It delivers the bytes received so far, then clears the
        // buffer and writePending for the next exchange, under the same lock as the notifications
        // and the service.
        this.writeTask = new Runnable() {
            @Override
            public final void run() {
                synchronized (BleGattManager.this) {
                    // Only position bytes are copied, so after chunks of 20 and 7 bytes data holds
                    // 27 bytes, not the whole 512-byte backing array.
                    byte[] data = Arrays.copyOf(BleGattManager.this.readBuffer.array(), BleGattManager.this.readBuffer.position());
                    ((Buffer) BleGattManager.this.readBuffer).clear();
                    BleGattManager.this.writePending = false;
                    BleGattManager.this.listener.onResponse(data);
                }
            }
        };
        this.timeoutTask = new TimeoutTask(this);
        this.discoverTask = new Runnable() {
            @Override
            @SuppressLint(value={"MissingPermission"})
            public final void run() {
                // Runs one second after discovery; reading the descriptor starts the check in
                // onDescriptorRead, while a characteristic without it is reported as discovered at
                // once.
                BluetoothGattDescriptor descriptor = BleGattManager.this.rxCharacteristic.getDescriptor(BleGattManager.CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor != null) {
                    BleGattManager.this.gatt.readDescriptor(descriptor);
                }
                else {
                    ((GattResponseHandler) BleGattManager.this.listener).communicationService.broadcastAction("communicationServiceDeviceDiscovered");
                }
            }
        };
        this.gattCallback = new BluetoothGattCallback() {
            @Override
            public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                synchronized (BleGattManager.this) {
                    ByteBuffer buffer = BleGattManager.this.readBuffer;
                    if (buffer == null) {
                        return;
                    }

                    // Outside an exchange, stray notifications fall through to the clear below and
                    // are discarded.
                    if (BleGattManager.this.writePending) {
                        ViewUtils.dumpBytes(characteristic.getValue());
                        byte[] chunk = characteristic.getValue();
                        // A null value or a chunk that would overflow drops the whole partial
                        // frame; with 500 bytes held, 12 remain, so a 20-byte chunk clears the
                        // buffer.
                        if ((chunk == null) || (chunk.length > BleGattManager.this.readBuffer.remaining())) {
                            ((Buffer) buffer).clear();
                            return;
                        }

                        BleGattManager.this.readBuffer.put(chunk);
                        // FrameCodec.isComplete gets a copy of everything received so far and
                        // decides whether the frame is whole.
                        byte[] data = Arrays.copyOf(BleGattManager.this.readBuffer.array(), BleGattManager.this.readBuffer.position());
                        // Wait for more notifications until the frame is complete.
                        if (!FrameCodec.isComplete(data.length, data)) {
                            return;
                        }

                        // The timeout is removed before the response is posted, so a queued
                        // timeout cannot report null for an exchange that already completed.
                        BleGattManager.this.handler.removeCallbacks(BleGattManager.this.timeoutTask);
                        // Posting runs the listener on the main thread; the buffer stays filled
                        // until writeTask copies and clears it.
                        BleGattManager.this.handler.post(BleGattManager.this.writeTask);
                        return;
                    }

                    ((Buffer) buffer).clear();
                }
            }

            @Override
            public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                ViewUtils.dumpBytes(characteristic.getValue());
                // Each completed write sends the next queued chunk, so chunks go out one at a time
                // in queue order; an empty queue ends the send.
                if (BleGattManager.this.writeQueue.isEmpty()) {
                    return;
                }

                ByteBuffer next = BleGattManager.this.writeQueue.pollFirst();
                if (next != null) {
                    if (BleGattManager.this.txCharacteristic != null) {
                        // The whole backing array is sent, whatever the buffer's position or
                        // limit.
                        BleGattManager.this.txCharacteristic.setValue(next.array());
                        BleGattManager.this.gatt.writeCharacteristic(BleGattManager.this.txCharacteristic);
                    }
                }
            }

            @Override
            @SuppressLint(value={"MissingPermission"})
            public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // The queue receiver is registered here and unregistered on disconnect, so the two
                // stay paired.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    GattResponseHandler responseHandler = (GattResponseHandler) BleGattManager.this.listener;
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("communicationServiceQueueNext");
                    CommunicationService communicationService = responseHandler.communicationService;
                    ContextCompat.registerReceiver(communicationService, communicationService.queueNextReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                    responseHandler.communicationService.broadcastAction("communicationServiceDeviceConnected");
                    // Set after the receiver is registered, so the disconnect branch knows it must
                    // unregister it.
                    BleGattManager.this.connected = true;
                    if (BleGattManager.this.gatt != null) {
                        // Discovery continues in onServicesDiscovered.
                        BleGattManager.this.gatt.discoverServices();
                    }
                }
                else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (BleGattManager.this.gatt != null) {
                        BleGattManager.this.gatt.abortReliableWrite();
                    }

                    if (BleGattManager.this.disconnecting) {
                        BleGattManager.this.disconnecting = false;
                        if (BleGattManager.this.gatt != null) {
                            // close releases the GATT client; reset then nulls gatt and the other
                            // per-connection fields and cancels pending handler tasks.
                            BleGattManager.this.gatt.close();
                        }

                        BleGattManager.this.reset();
                        GattResponseHandler responseHandler = (GattResponseHandler) BleGattManager.this.listener;
                        CommunicationService communicationService = responseHandler.communicationService;
                        communicationService.unregisterReceiver(communicationService.queueNextReceiver);
                        responseHandler.communicationService.broadcastAction("communicationServiceDeviceDisconnected");
                    }
                    else {
                        GattResponseHandler responseHandler = (GattResponseHandler) BleGattManager.this.listener;
                        CommunicationService communicationService = responseHandler.communicationService;
                        // A failed attempt never registered the receiver.
                        if (BleGattManager.this.connected) {
                            communicationService.unregisterReceiver(communicationService.queueNextReceiver);
                        }
                        // gatt and service are left in place here, so a later successful discovery
                        // takes the reconnect branch in onServicesDiscovered.
                        responseHandler.communicationService.broadcastAction("communicationServiceDeviceConnectionLost");
                    }

                    BleGattManager.this.connected = false;
                }
            }

            @Override
            @SuppressLint(value={"MissingPermission"})
            public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                byte[] value = descriptor.getValue();
                ViewUtils.dumpBytes(value);
                // Notifications already enabled: discovery is done.
                // A failed read has no value and takes the enabling write.
                if (value != null && value.length > 0 && (value[0] & 1) != 0) {
                    ((GattResponseHandler) BleGattManager.this.listener).communicationService.broadcastAction("communicationServiceDeviceDiscovered");
                }
                else {
                    // Writing the enable value leads to onDescriptorWrite, which reads the
                    // descriptor back, so the read/write cycle repeats until bit 0 reads as set.
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }

            @Override
            @SuppressLint(value={"MissingPermission"})
            public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // A failed discovery goes no further here.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // A service kept from an earlier connection marks a reconnection: the
                    // characteristics are already set, so only the communication service is
                    // resumed.
                    if (BleGattManager.this.service != null) {
                        GattResponseHandler responseHandler = (GattResponseHandler) BleGattManager.this.listener;
                        responseHandler.communicationService.resumeAfterReconnect();
                        responseHandler.communicationService.broadcastAction("communicationServiceDeviceReconnected");
                    }
                    else {
                        // First connection: look up the service and characteristics by the
                        // protocol's UUID strings; setCharacteristicNotification only enables
                        // local delivery, and the descriptor cycle tells the device.
                        BleGattManager.this.service = gatt.getService(UUID.fromString(BleGattManager.this.protocol.getService()));
                        BleGattManager.this.rxCharacteristic = BleGattManager.this.service.getCharacteristic(UUID.fromString(BleGattManager.this.protocol.getBlerx()));
                        BleGattManager.this.txCharacteristic = BleGattManager.this.service.getCharacteristic(UUID.fromString(BleGattManager.this.protocol.getBletx()));
                        gatt.setCharacteristicNotification(BleGattManager.this.rxCharacteristic, true);
                    }

                    // Both branches re-check the notification descriptor one second later through
                    // discoverTask.
                    BleGattManager.this.handler.postDelayed(BleGattManager.this.discoverTask, 1000L);
                }
            }

            @Override
            public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                ViewUtils.dumpBytes(characteristic.getValue());
            }

            @Override
            @SuppressLint(value={"MissingPermission"})
            public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                ViewUtils.dumpBytes(descriptor.getValue());
                // The descriptor is read back after every write, whatever its status, so
                // onDescriptorRead decides whether to write again.
                gatt.readDescriptor(descriptor);
            }

            @Override
            public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
            }
        };
        this.writeQueue = new LinkedList<>();
        this.readBuffer = ByteBuffer.allocate(512);
        this.handler = new Handler(Looper.getMainLooper());
        this.reset();
    }

    public final void reset() {
        // Cancels every pending task on handler (discovery check, response and timeout) so none
        // runs against the cleared fields.
        this.handler.removeCallbacksAndMessages(null);
        if (this.readBuffer != null) {
            ((Buffer) this.readBuffer).clear();
        }

        if (this.writeQueue != null) {
            this.writeQueue.clear();
        }

        // listener, connected, disconnecting and writePending are not touched here.
        this.device = null;
        this.protocol = null;
        this.gatt = null;
        this.service = null;
        this.txCharacteristic = null;
        this.rxCharacteristic = null;
    }
}
