/*
 * Handles each full answer that arrives for the request at the head of the current batch. It
 * removes that request from the batch. For a read, it checks the frame, decodes the payload into a
 * DataValue, stores it in the service's valueStore and tells listeners. Once the batch is empty it
 * is removed, completion is reported and queueRunning is cleared. Unless there was no batch at
 * all, it ends with a queue-next broadcast, so the service sends the next request or batch.
 */
package ch.brimetra.connect.communication;

import ch.brimetra.connect.communication.CommunicationService.QueuedRequest;
import ch.brimetra.connect.gsonentities.registers.Register;

import app.device.DataValue;
import app.device.FrameCodec;
import app.device.ConnectionListener;
import app.device.ItemElementBinding;
import app.device.ScanProgressListener;
import app.device.ValueListener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public final class GattResponseHandler implements ConnectionListener {

        public final CommunicationService communicationService;

        public GattResponseHandler(final CommunicationService communicationService) {
            this.communicationService = communicationService;
        }

        @Override
        public final void onResponse(final byte[] response)  {
            // With no batch there is nothing to match. pollFirst on an empty list does nothing,
            // and no further broadcast is sent.
            final LinkedList<QueuedRequest> queue = this.communicationService.requestQueue.peekFirst();
            if (queue == null) {
                this.communicationService.requestQueue.pollFirst();
                this.communicationService.queueRunning = false;
                return;
            }
            String origin = null;
            final QueuedRequest request = queue.pollFirst();
            if (request != null) {
                if (request.messageType.equalsIgnoreCase("communicationMessageTypeRead")) {
                    final Register register = this.communicationService.getRegister(request.registerName);
                    // check slave address, function code, byte count and checksum
                    boolean valid;
                    // A valid answer has at least 7 bytes and a slave id up to 247. For function
                    // 3, byte 2 must equal the length minus 5 (3 header and 2 checksum bytes):
                    // reading 2 registers gives a 9-byte answer with byte 2 set to 4. A
                    // function-16 answer skips that length check, and any other function is
                    // invalid. The checksum is then checked over the whole answer.
                    if (response != null && response.length >= 7 && (response[0] & 0xff) <= 247) {
                        final byte function = response[1];
                        if (function != 3 ? function == 16 : response.length - 5 == (response[2] & 0xff)) {
                            valid = FrameCodec.checkCrc(response.length, response);
                        } else {
                            valid = false;
                        }
                    } else {
                        valid = false;
                    }
                    final byte[] payload;
                    // Only a valid function-3 answer yields a payload. An invalid frame or a
                    // function-16 echo gives a null payload, which is still wrapped, stored and
                    // reported.
                    if (valid && response[1] == 3) {
                        final int byteCount = response[2] & 0xff;
                        payload = new byte[byteCount];
                        System.arraycopy(response, 3, payload, 0, byteCount);
                    } else {
                        payload = null;
                    }
                    final DataValue dataValue = new DataValue(register.getType(), payload);
                    final ItemElementBinding store = this.communicationService.valueStore;
                    final String registerName = request.registerName;
                    if (registerName != null) {
                        final DataValue previous = (DataValue) ((Map) store.root).get(registerName);
                        // Value listeners hear only about changed values. Progress listeners below
                        // are told about every read, changed or not.
                        if (previous == null || !previous.equals(dataValue)) {
                            ((Map) store.root).put(registerName, dataValue);
                            for (final ValueListener listener : (Set<ValueListener>) store.element) {
                                if (listener == null) {
                                    continue;
                                }
                                listener.onValue(registerName, dataValue);
                            }
                        }
                    }
                    if (this.communicationService.listeners != null) {
                        final Iterator iterator = this.communicationService.listeners.entrySet().iterator();
                        //noinspection WhileLoopReplaceableByForEach
                        while (iterator.hasNext()) {
                            final Map.Entry pair = (Map.Entry)iterator.next();
                            ((ScanProgressListener)pair.getValue())
                                    .onRegisterValue(request.origin, request.registerName, dataValue);
                        }
                    }
                }
                // For a write, only its origin is taken from the request; its answer updates
                // nothing.
                origin = request.origin;
            }
            // Last request of the batch answered: the batch is removed and progress listeners get
            // onComplete with the last request's origin.
            if (queue.isEmpty()) {
                this.communicationService.requestQueue.pollFirst();
                this.communicationService.broadcastAction("communicationServiceQueueProcessed");
                if (this.communicationService.listeners != null) {
                    final Iterator iterator = this.communicationService.listeners.entrySet().iterator();
                    //noinspection WhileLoopReplaceableByForEach
                    while (iterator.hasNext()) {
                        final Map.Entry pair = (Map.Entry) iterator.next();
                        ((ScanProgressListener) pair.getValue()).onComplete(origin);
                    }
                }
                this.communicationService.queueRunning = false;
            }
            // Sent even after a batch finishes, so the next batch starts without waiting for a new
            // request.
            this.communicationService.broadcastAction("communicationServiceQueueNext");
        }
    }
