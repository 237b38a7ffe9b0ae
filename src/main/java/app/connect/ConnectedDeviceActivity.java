/*
 * Base activity for a screen tied to one connected device. It binds to CommunicationService,
 * listens for the service's app-local broadcasts, and moves an integer connectionState through
 * discovery, register loading, combo iteration and polling. After discovery it reads every mapped
 * register. When the request queue drains, it queues combo iteration requests. When iteration
 * finishes, it may warn about write protection, navigates to the main device screen and starts a
 * DevicePollTask every two seconds. Connection loss either finishes the activity or shows a
 * non-cancelable dialog, a reconnect returns to the connecting screen, and a disconnect stops
 * polling and finishes. onDestroy releases the service, the receiver, the binding and the poll
 * timer.
 */
package app.connect;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import app.device.DataValue;
import androidx.navigation.Navigation;
import app.screens2.ButtonItemHolder;
import app.util.ComboIteratorHelper;
import app.util.DeviceModeResolver;
import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.combos.ComboIterator;
import ch.brimetra.connect.gsonentities.registers.Register;

import java.util.Map;
import java.util.Timer;

public abstract class ConnectedDeviceActivity extends BluetoothPermissionActivity {

    /**
     * States seen in this class: 0 on creation, 2 after discovery, 3 while combo iteration runs, 4
     * while polling and 6 once disconnected. The literal 1 is set on connect, and 5 is set on
     * connection loss while bound.
     */
    public static final int UNSET_STATE = 0;
    private static final int DISCOVERED_STATE = 2;
    private static final int CONNECTED_STATE = 4;
    private static final int DISCONNECTED_STATE = 6;

    public final DeviceServiceConnection serviceConnection = new DeviceServiceConnection();
    /**
     * One timer serves the whole activity life. stopPolling cancels only the task, so a later
     * iteratorFinished can schedule a new task on the same timer.
     */
    public Timer pollTimer = new Timer();
    /**
     * Null whenever no polling task has been scheduled since the last stopPolling.
     */
    public DevicePollTask pollTask = null;

    public AlertDialog connectionLostDialog;

    public int connectionState;
    public DeviceEventReceiver deviceEventReceiver = new DeviceEventReceiver();
    public AlertDialog protectDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionState = UNSET_STATE;

        // BIND_AUTO_CREATE creates the service if needed. communicationService is filled in later,
        // when DeviceServiceConnection.onServiceConnected runs.
        bindService(new Intent(this, CommunicationService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
        // These action names match the broadcasts the service and this class send with setPackage.
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        IntentFilter filter = new IntentFilter();
        filter.addAction("communicationServiceDeviceDiscovered");
        filter.addAction("communicationServiceDeviceDisconnected");
        filter.addAction("communicationServiceDeviceConnectionLost");
        filter.addAction("communicationServiceDeviceConnected");
        filter.addAction("communicationServiceQueueProcessed");
        filter.addAction("communicationServiceDeviceReconnected");
        filter.addAction("iteratorFinished");
        filter.addAction("actionDisconnect");
        ContextCompat.registerReceiver(this, deviceEventReceiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // Called only for its prompts; any grant arrives later through onPermissionsGranted.
        ensurePermissions();

        // Back always finishes the activity instead of popping the navigation stack.
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    /**
     * Hook run right after the binding is made and communicationService is set.
     */
    public void onServiceBound() {
    }

    @Override
    public final void onBluetoothStateChanged(int state) {
    }

    @Override
    public final void onDestroy() {
        // The service is taken out of the foreground and disconnected while the reference is still
        // held, before the binding is released below. After an earlier actionDisconnect the field
        // is null, so this step is skipped.
        if (communicationService != null) {
            communicationService.stopForeground(true);
            communicationService.disconnect();
            communicationService = null;
        }
        unregisterReceiver(deviceEventReceiver);
        unbindService(serviceConnection);
        // The poll timer's thread ends with the activity.
        pollTimer.cancel();
        super.onDestroy();
    }

    /**
     * purge drops the cancelled task from the timer's queue, and the timer itself stays usable.
     */
    public final void stopPolling() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        pollTimer.purge();
    }

    public final void showConnectionLostDialog() {
        // The dialog is built once and reused, and a call while it is showing does nothing.
        if (connectionLostDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.message_connection_lost_title);
            // Null deviceSettings selects the restart text; otherwise the retry text is used.
            builder.setMessage(communicationService.deviceSettings == null ?
                    R.string.message_connection_lost_text_restart : R.string.message_connection_lost_text_retry);
            builder.setCancelable(false)
                    .setNegativeButton(R.string.message_connection_lost_negative, new ConnectionLostListener(this, 1));
            connectionLostDialog = builder.create();
        } else if (connectionLostDialog.isShowing()) {
            return;
        }
        connectionLostDialog.show();
    }

    private final class DeviceEventReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {
                case "communicationServiceDeviceDiscovered":
                    // Discovery starts the load. Manufacturer actions run first in manufacturer
                    // mode, then every key of the register map is read, and the load broadcast
                    // notifies listeners.
                    connectionState = DISCOVERED_STATE;

                    if (DeviceModeResolver.getMode(getApplicationContext()).equals("manufacturer")) {
                        ButtonItemHolder.executeActions(communicationService,
                                communicationService.deviceSettings.brimetraDevice.getManufacturerActions(),
                                null);
                    }

                    // These reads fill the service's request queue, and the QueueProcessed case
                    // waits for that queue to empty.
                    communicationService.readRegisters(null,
                            communicationService.registerMap.registers.keySet().toArray(new String[0]));
                    ConnectedDeviceActivity.this
                            .sendBroadcast(new Intent("brimetraConnectedDeviceLoad").setPackage(getPackageName()));
                    break;

                case "communicationServiceDeviceConnected":
                    // State 5 is set only in the connection-lost branch, which then calls
                    // showConnectionLostDialog, so connectionLostDialog exists here.
                    if (connectionState == 5) {
                        connectionLostDialog.dismiss();
                    }

                    connectionState = 1;
                    break;

                case "communicationServiceQueueProcessed":
                    // Queue events count only during the discovery load, so those caused by later
                    // poll reads are ignored.
                    if (connectionState != DISCOVERED_STATE) {
                        return;
                    }
                    // once all pending requests are processed, iterate the combo registers
                    if (communicationService.requestQueue.size() == 0) {
                        ConnectedDeviceActivity.this
                                .sendBroadcast(new Intent("brimetraConnectedDevicePrepare").setPackage(getPackageName()));
                        // Moving to 3 stops a later queue event from starting the iteration again,
                        // and it arms the iteratorFinished case.
                        connectionState = 3;
                        CommunicationService service = communicationService;
                        ComboIteratorHelper iterateHelper = new ComboIteratorHelper(service);
                        Map<String, ComboIterator> comboIterators = service.deviceSettings.brimetraDevice.getComboIterators();
                        // Without iterators there is nothing to wait for, so iteratorFinished is
                        // sent at once through the service's application context, limited to this
                        // package.
                        if (comboIterators == null) {
                            iterateHelper.service.getApplicationContext()
                                    .sendBroadcast(new Intent("iteratorFinished").setPackage(getPackageName()));
                            return;
                        }
                        boolean requested = false;
                        for (Map.Entry<String, ComboIterator> entry : comboIterators.entrySet()) {
                            ComboIterator comboIterator = entry.getValue();
                            Register register = iterateHelper.service.getRegister(comboIterator.getSelector());
                            // Iterators whose selector is not a known register are skipped.
                            if (register == null) {
                                continue;
                            }
                            // negative selector values run from -count up to -1
                            DataValue countNegative = iterateHelper.service.getValue(comboIterator.getCountNegative());
                            if (countNegative != null) {
                                // Example: a negative count of 2 gives index -2 and queues
                                // requests for -2 and -1. A count of zero or less queues nothing
                                // here.
                                int index = Integer.parseInt(countNegative.format("0")) * -1;
                                while (index < 0) {
                                    iterateHelper.service.addIterationRequest(entry.getKey(), comboIterator.getSelector(),
                                            new DataValue(register.getType(), Integer.toString(index)));
                                    index++;
                                    requested = true;
                                }
                            }
                            DataValue countPositive = iterateHelper.service.getValue(comboIterator.getCountPositive());
                            if (countPositive != null) {
                                // Continuing the example, a positive count of 3 adds 0, 1 and 2,
                                // so that selector gets five requests in all.
                                int count = Integer.parseInt(countPositive.format("0"));
                                int index = 0;
                                while (index < count) {
                                    iterateHelper.service.addIterationRequest(entry.getKey(), comboIterator.getSelector(),
                                            new DataValue(register.getType(), Integer.toString(index)));
                                    index++;
                                    requested = true;
                                }
                            }
                            if (comboIterator.getNotify() != null) {
                                // Links the notify register to this iterator's key in the helper's
                                // map.
                                iterateHelper.notifyRegisters.put(comboIterator.getNotify(), entry.getKey());
                            }
                        }
                        // If every count was missing or not positive, no request was queued, so
                        // the finished broadcast is sent here instead.
                        if (!requested) {
                            iterateHelper.service.getApplicationContext()
                                    .sendBroadcast(new Intent("iteratorFinished").setPackage(getPackageName()));
                        }
                    }
                    break;

                case "iteratorFinished":
                    // Only a finish that arrives while iteration runs is handled; once the state
                    // has moved on, any later ones are ignored.
                    if (connectionState != 3) {
                        return;
                    }
                    // The write-protect check and navigation are skipped only when the service is
                    // still referenced but no longer bound.
                    if (serviceBound || (communicationService == null)) {
                        if (communicationService != null) {

                            var device = communicationService.deviceSettings.brimetraDevice;

                            var writeProtect = communicationService.getValue(device.getWriteProtect());
                            // Any write-protect value that formats to something other than "0"
                            // counts as active. The dialog is built once and is not shown twice at
                            // the same time.
                            if (writeProtect != null && !"0".equals(writeProtect.format("0"))) {
                                if (protectDialog == null) {
                                    protectDialog = new AlertDialog.Builder(ConnectedDeviceActivity.this)
                                            .setTitle(R.string.message_protect_active_title)
                                            .setMessage(getString(R.string.message_protect_active_text, device.getName()))
                                            .setPositiveButton(android.R.string.ok, null)
                                            .create();
                                }
                                if (!protectDialog.isShowing()) {
                                    protectDialog.show();
                                }
                            }

                        }
                        Navigation.findNavController(ConnectedDeviceActivity.this, R.id.nav_host_fragment_device)
                                .navigate(R.id.action_global_connectedMainFragment, null, null);
                    }
                    // The active broadcast, state 4 and polling follow whether or not navigation
                    // ran.
                    ConnectedDeviceActivity.this
                            .sendBroadcast(new Intent("brimetraConnectedDeviceActive").setPackage(getPackageName()));
                    connectionState = CONNECTED_STATE;
                    // The first poll runs at once, then every 2000 ms at a fixed rate.
                    pollTask = new DevicePollTask(ConnectedDeviceActivity.this);
                    // set a polling interval for the optional registers
                    pollTimer.scheduleAtFixedRate(pollTask, 0, 2000);
                    break;

                case "communicationServiceDeviceConnectionLost":
                    // When the service is unbound but still referenced, the activity just
                    // finishes. Otherwise it enters state 5, stops polling and shows the dialog,
                    // which the connected case dismisses.
                    if (!serviceBound && (communicationService != null)) {
                        if (connectionState != DISCONNECTED_STATE) {
                            connectionState = DISCONNECTED_STATE;
                            stopPolling();
                        }
                        finish();
                    } else {
                        if (connectionState != 5) {
                            connectionState = 5;
                            stopPolling();
                        }
                        showConnectionLostDialog();
                    }
                    break;

                case "communicationServiceDeviceDisconnected":
                    // The state guard means repeated disconnect events stop polling only once; the
                    // activity finishes either way.
                    if (connectionState != DISCONNECTED_STATE) {
                        connectionState = DISCONNECTED_STATE;
                        stopPolling();
                    }
                    finish();
                    break;

                case "communicationServiceDeviceReconnected":
                    // Same unbound-but-referenced test as the connection-lost case; otherwise the
                    // connecting screen is shown again.
                    if (!serviceBound && (communicationService != null)) {
                        return;
                    }
                    Navigation.findNavController(ConnectedDeviceActivity.this, R.id.nav_host_fragment_device)
                            .navigate(R.id.action_global_connectingFragment, null, null);
                    break;

                case "actionDisconnect":
                    // Clearing the field also makes onDestroy skip its disconnect and makes
                    // DevicePollTask skip its reads.
                    if (communicationService != null) {
                        communicationService.disconnect();
                        communicationService = null;
                    }
                    break;
            }
        }
    }

    private final class DeviceServiceConnection implements ServiceConnection {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to the service's LocalBinder to reach the service object
            // directly.
            CommunicationService.LocalBinder binder = (CommunicationService.LocalBinder) service;
            communicationService = binder.getService();
            serviceBound = true;
            ConnectedDeviceActivity.this.onServiceBound();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Losing the service ends the activity.
            communicationService = null;
            serviceBound = false;
            finish();
        }
    }
}
