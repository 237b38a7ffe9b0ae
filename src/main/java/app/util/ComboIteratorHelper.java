/*
 * Fills combos from iterator batches. onRegisterValue pairs each source answer with the selector
 * answer received just before it for the same origin and collects the pair as an item. onComplete
 * copies the collected items into the combo. The first time no iterator request is queued, it also
 * marks the run finished, seeds the notify values and sends the broadcast. After that, a changed
 * notify value calls runIterator, which clears that iterator's old items and queues its selector
 * steps again. All maps are keyed by iterator name or register name and are shared between these
 * callbacks.
 */
package app.util;

import android.content.Intent;

import app.device.DataValue;
import app.device.ScanProgressListener;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.combos.Combo;
import ch.brimetra.connect.gsonentities.combos.ComboItem;
import ch.brimetra.connect.gsonentities.combos.ComboIterator;
import ch.brimetra.connect.gsonentities.registers.Register;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Builds the combos of the device's combo iterators from the queue's answers. Each answer of an
 * iterator's source register (origin = the iterator's name, its key in combo_iterator) becomes
 * one item of the combo of that name: value = the selector value read back before it as hex
 * ("0x0001"), text = the source value. After each batch of an iterator its items of this run replace the
 * combo's items; when no iterator request is left, "iteratorFinished" is broadcast (once). An
 * iterator runs again when the value of its notify register changes. Registers itself in
 * service.listeners.
 */
public final class ComboIteratorHelper implements ScanProgressListener {

    public final CommunicationService service;
    /**
     * Notify register name -> name of the iterator to run again when that register changes.
     */
    public final HashMap<String, String> notifyRegisters = new HashMap<>();
    /**
     * Items gathered per iterator for its current run, keyed by item value.
     */
    public final HashMap<String, LinkedHashMap<String, ComboItem>> collected = new HashMap<>();
    /**
     * Per iterator, the selector value read back last.
     */
    public final HashMap<String, DataValue> selectorValues = new HashMap<>();
    /**
     * Last seen value of each notify register.
     */
    public final HashMap<String, DataValue> notifyValues = new HashMap<>();
    public boolean finished;

    public ComboIteratorHelper(CommunicationService service) {
        this.service = service;
        service.listeners.put("comboIteratorHelper", this);
    }

    private ComboIterator getIterator(String name) {
        Map<String, ComboIterator> iterators = service.deviceSettings.brimetraDevice.getComboIterators();
        // An origin that is no iterator's name gives null, so batches from other callers are
        // ignored below.
        if (name == null || iterators == null) {
            return null;
        }
        return iterators.get(name);
    }

    @Override
    public void onStart(String origin, int count) {
    }

    @Override
    public void onRegisterValue(String origin, String registerName, DataValue value) {
        ComboIterator iterator = getIterator(origin);
        if (iterator != null && registerName != null && registerName.equals(iterator.getSelector())) {
            selectorValues.put(origin, value);
        }
        if (iterator != null && registerName != null && registerName.equals(iterator.getSource())) {
            // The selector answer is removed, so it is paired with at most one source answer; a
            // source answer with no selector answer before it is dropped.
            DataValue selectorValue = selectorValues.remove(origin);
            String text = value == null ? null : value.format(null);
            if (selectorValue != null && selectorValue.getBytes() != null && text != null) {
                LinkedHashMap<String, ComboItem> items = collected.get(origin);
                if (items == null) {
                    items = new LinkedHashMap<>();
                    collected.put(origin, items);
                }
                StringBuilder hex = new StringBuilder("0x");
                // Example: selector bytes 00 01 give "0x0001", and the mask turns a negative byte
                // such as -1 into "FF".
                for (byte b : selectorValue.getBytes()) {
                    hex.append(String.format("%02X", b & 0xFF));
                }
                // A repeated selector value replaces the earlier item but keeps its place in the
                // LinkedHashMap.
                items.put(hex.toString(), new ComboItem(hex.toString(), text));
            }
        }
        // Only non-empty values count. The first value seen for a register is just recorded; a
        // rerun needs finished to be set and a value that differs from the previous one.
        if (registerName != null && notifyRegisters.containsKey(registerName) && value != null && value.count > 0) {
            DataValue previous = notifyValues.put(registerName, value);
            if (finished && previous != null && !previous.equals(value)) {
                runIterator(notifyRegisters.get(registerName));
            }
        }
    }

    @Override
    public void onComplete(String origin) {
        ComboIterator iterator = getIterator(origin);
        if (iterator == null) {
            return;
        }
        LinkedHashMap<String, ComboItem> items = collected.get(origin);
        // the combo of the iterator's name (its key in combo_iterator) gets the items
        Combo combo = service.registerMap.getCombo(origin);
        if (combo == null) {
            combo = new Combo();
            service.registerMap.combos.put(origin, combo);
        }
        // A run with no collected items leaves the combo empty rather than unchanged.
        combo.setItems(items == null ? new ArrayList<ComboItem>() : new ArrayList<>(items.values()));
        // After the first finish only the combo update happens, so the steps below run once.
        if (finished) {
            return;
        }
        // done once no request of any iterator is queued any more
        for (LinkedList<CommunicationService.QueuedRequest> queue : service.requestQueue) {
            for (CommunicationService.QueuedRequest request : queue) {
                if (getIterator(request.origin) != null) {
                    return;
                }
            }
        }
        finished = true;
        for (String notify : notifyRegisters.keySet()) {
            // Notify registers that were not seen during the run take their cached value as the
            // baseline, so a later change can trigger a rerun.
            if (!notifyValues.containsKey(notify)) {
                notifyValues.put(notify, service.getValue(notify));
            }
        }
        // setPackage keeps the broadcast inside this app.
        service.getApplicationContext().sendBroadcast(
                new Intent("iteratorFinished").setPackage(service.getPackageName()));
    }

    /**
     * Queues the iterator's steps again from the cached counts: -count_negative .. -1, then
     * 0 .. count_positive - 1.
     */
    public void runIterator(String name) {
        ComboIterator iterator = getIterator(name);
        if (iterator == null) {
            return;
        }
        Register register = service.getRegister(iterator.getSelector());
        if (register == null) {
            return;
        }
        // Old items are dropped first, so the next onComplete publishes only this run's items.
        collected.remove(name);
        DataValue countNegative = service.getValue(iterator.getCountNegative());
        if (countNegative != null) {
            // Example: count_negative 2 and count_positive 3 queue -2, -1, 0, 1, 2, each as a
            // value of the selector register's type. A count text that is not an integer makes
            // parseInt throw NumberFormatException.
            for (int index = -Integer.parseInt(countNegative.format("0")); index < 0; index++) {
                service.addIterationRequest(name, iterator.getSelector(),
                        new DataValue(register.getType(), Integer.toString(index)));
            }
        }
        DataValue countPositive = service.getValue(iterator.getCountPositive());
        if (countPositive != null) {
            int count = Integer.parseInt(countPositive.format("0"));
            for (int index = 0; index < count; index++) {
                service.addIterationRequest(name, iterator.getSelector(),
                        new DataValue(register.getType(), Integer.toString(index)));
            }
        }
    }
}
