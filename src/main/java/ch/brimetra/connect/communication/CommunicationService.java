/*
 * Queues Modbus-style request frames (function 3 reads, function 16 writes) for a Bluetooth LE
 * connection and sends them one at a time. Callers add whole batches to requestQueue: a write
 * batch also carries a read-back of the written register and of its related registers, and a read
 * batch holds one read per valid name. A "communicationServiceQueueNext" broadcast, handled by
 * QueueNextReceiver, cuts the head request of the first batch into chunks of at most 20 bytes,
 * writes the first chunk, arms a 1.5 s timeout and sets writePending. Answers are stored in
 * valueStore by register name. initialize() must run after deviceSettings is set and before any
 * request is added.
 */
package ch.brimetra.connect.communication;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import ch.brimetra.connect.gsonentities.registers.Register;

import app.util.DeviceModeResolver;

import app.device.BleGattManager;
import app.device.DataValue;
import app.device.DeviceLoader;
import app.device.FrameCodec;
import app.device.ItemElementBinding;
import app.device.ScanProgressListener;
import app.device.ScannedDevice;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class CommunicationService extends Service  {

    public DeviceLoader registerMap;
    public ItemElementBinding valueStore;
    public ScannedDevice deviceSettings;
    public FrameCodec frameCodec;
    public BleGattManager bluetoothConnection;
    /**
     * Outer list holds batches in arrival order; each inner list is one batch whose head request
     * is the one sent next, and a batch is removed once it is empty.
     */
    public LinkedList<LinkedList<QueuedRequest> > requestQueue;
    /**
     * Set when the receiver starts a batch and cleared when the queue or a batch runs empty. While
     * it is false, adding a batch broadcasts queue-next to start sending.
     */
    public boolean queueRunning;
    /**
     * Values are cast to ScanProgressListener when progress is reported; the keys are never read
     * here.
     */
    public HashMap listeners;
    /**
     * Holds this service, so the receiver reaches the same requestQueue, queueRunning and
     * bluetoothConnection.
     */
    public QueueNextReceiver queueNextReceiver = new QueueNextReceiver(this);


    public final class LocalBinder extends Binder {

        /**
         * The service itself, for the activity bound to it.
         */
        public CommunicationService getService() {
            return CommunicationService.this;
        }
    }
    public final LocalBinder binder = new LocalBinder();


    @Override
    public final IBinder onBind(final Intent intent) {
        return this.binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Passing true also removes the foreground notification.
        this.stopForeground(true);
    }

    /**
     * Needs deviceSettings to be non-null. The slave id is parsed as hex, so "0A" gives slave 10.
     * Calling this again drops all queued batches, cached values and listeners.
     */
    public final void initialize() {
        queueRunning = false;
        valueStore = new ItemElementBinding();
        registerMap = new DeviceLoader(getApplicationContext(), deviceSettings.brimetraDevice,
                DeviceModeResolver.getMode(getApplicationContext()));
        requestQueue = new LinkedList<>();
        frameCodec = new FrameCodec(Integer.valueOf(deviceSettings.
                brimetraDevice.getSlave(), 16));
        listeners = new HashMap<>();
    }

    /**
     * Called when a lost connection is back. A request that was in flight when the connection
     * dropped is sent again: the half-received answer, unsent chunks and the pending timeout are
     * dropped, and the queue is kicked so the request at the head of the current batch goes out.
     */
    public final void resumeAfterReconnect() {
        final BleGattManager connection = this.bluetoothConnection;
        if (connection != null) {
            // Locks on the connection, the same lock the receiver holds when it sets writePending,
            // so both changes happen as one step.
            synchronized (connection) {
                connection.handler.removeCallbacks(connection.timeoutTask);
                connection.handler.removeCallbacks(connection.writeTask);
                ((java.nio.Buffer) connection.readBuffer).clear();
                connection.writeQueue.clear();
                // Clearing this is what lets the receiver send again. While it stays true, the
                // queue-next broadcast below returns without sending anything.
                connection.writePending = false;
            }
        }
        // The in-flight request was never polled from its batch, because only a response polls it.
        // The kick therefore sends the same request again.
        broadcastAction("communicationServiceQueueNext");
    }

    /**
     * One step of a combo iterator: writes value to the selector register (with its read-back)
     * and reads the iterator's source register in the same batch, all tagged with the iterator's
     * name as origin, so each source answer follows the selector value it belongs to.
     */
    public final void addIterationRequest(final String iteratorName, final String selector, final DataValue value) {
        final int batches = this.requestQueue.size();
        addWriteRequest(iteratorName, selector, value);
        // addWriteRequest drops the write without notice on any failed check. The size comparison
        // shows whether a batch was really added, and only then is the source read appended to
        // that same batch through peekLast.
        if (this.requestQueue.size() > batches) {
            addReadRequest(this.requestQueue.peekLast(), iteratorName,
                    deviceSettings.brimetraDevice.getComboIterators().get(iteratorName).getSource());
        }
    }

    /**
     * Returns null for a null name or for a name that registerMap does not hold, so callers only
     * need one null check.
     */
    public final Register getRegister(final String registerName) {
        if (registerName == null) {
            return null;
        }
        if (!registerMap.registers.containsKey(registerName)) {
            return null;
        }
        return registerMap.registers.get(registerName);
    }

    /**
     * One frame ready to send, with its read or write message type, the register it targets and
     * the origin tag passed on to progress listeners.
     */
    public final static class QueuedRequest {
        public final String messageType;
        public final byte[] data;
        public final String registerName;
        public final String origin;

        public QueuedRequest(final String origin, final String messageType, final String registerName, final byte[] data) {
            this.messageType = messageType;
            this.origin = origin;
            this.registerName = registerName;
            this.data = data;
        }
    }

    /**
     * Any failed check drops the write silently: more than 64 batches already queued, null value,
     * unknown or read-only register, type mismatch (ignoring case), wrong byte length, or no frame
     * (a slave id above 247 or more than 250 value bytes). Example:
     * count 2 of a 4-byte type needs exactly 8 value bytes.
     */
    public final void addWriteRequest(final String origin, final String registerName, final DataValue value) {
        if (this.requestQueue.size() > 64) {
            return;
        }
        if (value == null) {
            return;
        }
        final Register register = getRegister(registerName);
        if (register == null) {
            return;
        }
        if (!register.isWritable()) {
            return;
        }
        if (!register.getType().equalsIgnoreCase(value.type)) {
            return;
        }
        final int typeByteSize = DataValue.sizeOf(register.getType());
        if (register.getCount() * typeByteSize != value.getBytes().length) {
            return;
        }
        final LinkedList<QueuedRequest> queue = new LinkedList<>();
        // The register address is a hex string, so "0010" gives 16. It fills bytes 2 and 3 of the
        // frame, high byte first.
        final int address = Integer.valueOf(register.getAddress(), 16);
        final byte[] bytes = value.getBytes();
        final int slave = this.frameCodec.slaveAddress;
        byte[] data = null;
        // frame: slave, function 16, address, register count, byte count, values, checksum
        if (slave <= 247 && address <= 65535 && bytes != null && bytes.length <= 250) {
            // Nine extra bytes are the 7 header bytes plus 2 checksum bytes. With 8 value bytes
            // the frame is 17 bytes long.
            final byte[] frame = new byte[bytes.length + 9];
            frame[0] = (byte) slave;
            frame[1] = 16;
            frame[2] = (byte) (address >> 8);
            frame[3] = (byte) address;
            // Bytes 4 and 5 give the register count, with the high byte always 0. The count is the
            // byte count halved, so 8 value bytes give 4 registers.
            frame[4] = 0;
            frame[5] = (byte) (bytes.length / 2);
            frame[6] = (byte) bytes.length;
            System.arraycopy(bytes, 0, frame, 7, bytes.length);
            // The checksum covers the header and the values, which are the first length + 7 bytes.
            // It is stored in the two last positions.
            final byte[] crc = FrameCodec.crc(bytes.length + 7, frame);
            if (crc != null) {
                frame[bytes.length + 7] = crc[0];
                frame[bytes.length + 8] = crc[1];
                data = frame;
            }
        }
        // No frame could be built, so nothing is queued.
        if (data == null) {
            return;
        }
        // Drops the cached value so getValue returns null until the read-back in this batch
        // answers.
        if (registerName != null) {
            ((HashMap) this.valueStore.root).remove(registerName);
        }
        queue.addLast(new QueuedRequest(origin, "communicationMessageTypeWrite", registerName, data));
        // The read-back is queued after the write in the same batch, so it answers with the value
        // after the write.
        if (register.isReadable()) {
            addReadRequest(queue, origin, registerName);
        }
        if (register.getRelates() != null && !register.getRelates().isEmpty()) {
            for (final String name : register.getRelates()) {
                addReadRequest(queue, origin, name);
            }
        }
        this.requestQueue.add(queue);
        // If the queue is already running, the new batch waits. It is reached by the queue-next
        // broadcast sent after each response.
        if (!queueRunning) {
            broadcastAction("communicationServiceQueueNext");
        }
    }

    /**
     * Appends one read frame to the given batch and skips unknown or unreadable registers without
     * notice. The word count is count × type size / 2, so 3 values of a 2-byte type read 3
     * registers. The count must be between 1 and 128, so a single 1-byte value gives 0 by integer
     * division and is dropped.
     */
    public final void addReadRequest(final LinkedList<QueuedRequest> queue, final String origin, final String registerName) {
        final Register register = getRegister(registerName);
        if (register == null) {
            return;
        }
        if (!register.isReadable()) {
            return;
        }
        final int numberOfRegistersToRead = register.getCount() *
                DataValue.sizeOf(register.getType()) / 2;
        final int address = Integer.valueOf(register.getAddress(), 16);
        final int slave = this.frameCodec.slaveAddress;
        byte[] data = null;
        // frame: slave, function 3, address, register count, checksum
        if (slave <= 247 && address <= 65535 && numberOfRegistersToRead <= 128 && numberOfRegistersToRead >= 1) {
            // A fixed 8-byte frame: 6 header bytes followed by a checksum over those 6.
            final byte[] frame = new byte[8];
            frame[0] = (byte) slave;
            frame[1] = 3;
            frame[2] = (byte) (address >> 8);
            frame[3] = (byte) address;
            frame[4] = 0;
            frame[5] = (byte) numberOfRegistersToRead;
            final byte[] crc = FrameCodec.crc(6, frame);
            if (crc != null) {
                frame[6] = crc[0];
                frame[7] = crc[1];
                data = frame;
            }
        }
        if (data == null) {
            return;
        }
        queue.addLast(new QueuedRequest(origin, "communicationMessageTypeRead", registerName, data));
    }

    public final void disconnect() {
        final BleGattManager connection = this.bluetoothConnection;
        if (connection == null) {
            return;
        }
        // Acts only on a live connection. The disconnecting flag is set before gatt.disconnect is
        // called.
        if (connection.connected) {
            connection.disconnecting = true;
            final BluetoothGatt gatt = connection.gatt;
            if (gatt != null) {
                gatt.disconnect();
            }
        }
    }

    /**
     * Returns the last value read for the register, or null if none was read yet or a queued write
     * removed it.
     */
    public final DataValue getValue(final String registerName) {
        DataValue value = null;
        if (registerName != null && ((HashMap) this.valueStore.root).containsKey(registerName)) {
            value = (DataValue) ((HashMap) this.valueStore.root).get(registerName);
        }
        return value;
    }

    public final HashSet getPendingRegisterNames() {
        final HashSet set = new HashSet();
        if (this.requestQueue.isEmpty()) {
            return set;
        }
        // Iterates over copies of the outer list and of each batch, so changes to the queue during
        // the loop do not affect it. The request being sent still counts, since it stays in its
        // batch until its response. Duplicate names collapse in the set.
        for (final LinkedList<QueuedRequest> batch : (LinkedList<LinkedList<QueuedRequest>>) this.requestQueue.clone()) {
            for (final QueuedRequest request : (LinkedList<QueuedRequest>)batch.clone()) {
                set.add(request.registerName);
            }
        }
        return set;
    }

    public final void broadcastAction(final String action) {
        // setPackage limits delivery to receivers in this app's own package.
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    public final void readRegister(final String origin, final String registerName) {
        readRegisters(origin, new String[]{registerName});
    }

    /**
     * Applies the same 64-batch limit as writes. The batch is added even if no name gave a valid
     * frame; the receiver then drops that empty batch and moves on.
     */
    public final void readRegisters(final String origin, final String[] registerNames) {
        if (this.requestQueue.size() > 64) {
            return;
        }
        if (registerNames == null) {
            return;
        }
        final LinkedList<QueuedRequest> queue = new LinkedList<>();
        for (final String name : registerNames) {
            addReadRequest(queue, origin, name);
        }
        this.requestQueue.add(queue);
        if (!queueRunning) {
            broadcastAction("communicationServiceQueueNext");
        }
    }

    public static final class QueueNextReceiver extends BroadcastReceiver {

        private final CommunicationService communicationService;

        public QueueNextReceiver(final CommunicationService communicationService) {
            this.communicationService = communicationService;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (action != null && action.equalsIgnoreCase("communicationServiceQueueNext")) {
                // No batches left, so sending stops until a new batch or resumeAfterReconnect
                // kicks it again.
                if (this.communicationService.requestQueue.isEmpty()) {
                    this.communicationService.queueRunning = false;
                    return;
                }
                LinkedList<QueuedRequest> queue = this.communicationService.requestQueue.peekFirst();
                // An empty batch is discarded. The broadcast at the end of this branch then moves
                // on to the next batch.
                if (queue == null || queue.isEmpty()) {
                    this.communicationService.requestQueue.pollFirst();
                    this.communicationService.queueRunning = false;
                } else {
                    QueuedRequest request = queue.peekFirst();
                    if (request != null) {
                        // Progress start is reported once per batch, when queueRunning goes from
                        // false to true, with the number of requests still in that batch.
                        if (!this.communicationService.queueRunning) {
                            this.communicationService.queueRunning = true;
                            if (this.communicationService.listeners != null) {
                                final Iterator iterator = this.communicationService.listeners.entrySet().iterator();
                                //noinspection WhileLoopReplaceableByForEach
                                while (iterator.hasNext()) {
                                    final Map.Entry pair = (Map.Entry)iterator.next();
                                    ((ScanProgressListener)pair.getValue()).onStart(request.origin, queue.size());
                                }
                            }
                        }
                        final BleGattManager connection = this.communicationService.bluetoothConnection;
                        final byte[] data = request.data;
                        // A frame is already waiting for its answer. Returning leaves everything
                        // as is, so the same request is not sent twice.
                        if (connection.writePending) {
                            return;
                        }
                        // split the frame into chunks of at most 20 bytes
                        int chunkSize;
                        // For example, a 30-byte frame becomes chunks of 20 and 10 bytes, while an
                        // 8-byte read frame is a single chunk.
                        for (int offset = 0; offset < data.length; offset += chunkSize) {
                            chunkSize = Math.min(20, data.length - offset);
                            final ByteBuffer chunk = ByteBuffer.allocate(chunkSize);
                            for (int index = 0; index < chunkSize; index++) {
                                chunk.put(data[offset + index]);
                            }
                            connection.writeQueue.addLast(chunk);
                        }
                        boolean sent = false;
                        // Only the first chunk is written here; the rest stay in writeQueue.
                        final ByteBuffer first = connection.writeQueue.pollFirst();
                        if (first != null) {
                            final BluetoothGattCharacteristic characteristic = connection.txCharacteristic;
                            if (characteristic != null) {
                                characteristic.setValue(first.array());
                                connection.gatt.writeCharacteristic(connection.txCharacteristic);
                                sent = true;
                            }
                        }
                        // Without a TX characteristic the chunks are thrown away. writePending
                        // stays false and no broadcast is sent, so the request stays at the head
                        // until another queue-next arrives.
                        if (!sent) {
                            connection.writeQueue.clear();
                            return;
                        }
                        // The timeout task is posted 1500 ms ahead. resumeAfterReconnect removes
                        // it again.
                        connection.handler.postDelayed(connection.timeoutTask, 1500L);
                        // writePending is set under the connection lock, the same lock
                        // resumeAfterReconnect uses to clear it.
                        synchronized (connection) {
                            connection.writePending = true;
                            return;
                        }
                    }
                    // Reached only when the head slot holds null, which is removed before moving
                    // on.
                    queue.pollFirst();
                }
                this.communicationService.broadcastAction("communicationServiceQueueNext");
            }
        }
    }

}
