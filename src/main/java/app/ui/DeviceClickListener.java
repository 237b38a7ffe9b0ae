/*
 * Click handler for one row of the device search list: it stops the scan, makes the tapped device
 * the service's current device, resets the service, attaches a fresh BLE GATT manager with its
 * response handler and starts the connection, then navigates to the connecting screen. The
 * navigation happens even when the row holds no device or no connection is started.
 */
package app.ui;

import android.bluetooth.BluetoothDevice;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.communication.GattResponseHandler;
import ch.brimetra.connect.fragments.connectedFragments.DeviceSearchFragment;
import ch.brimetra.connect.gsonentities.BleProtocol;

import app.device.BleGattManager;
import app.device.ScannedDevice;

public final class DeviceClickListener implements View.OnClickListener {
    public final DeviceSearchFragment.DeviceListAdapter adapter;
    public final DeviceSearchFragment.DeviceViewHolder viewHolder;

    @Override
    public final void onClick(View view) {
        int position = viewHolder.getAdapterPosition();
        // The list is being updated, so the row has no device yet.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Device at the clicked position
        ScannedDevice scannedDevice = adapter.devices.get(position);

        // Stop searching for further devices
        DeviceSearchFragment fragment = adapter.owner;
        // Scanning stops before any connection attempt, for every click that passes the position
        // check.
        fragment.stopScanning();

        CommunicationService communicationService = fragment.serviceListener.getCommunicationService();
        // Connect to the selected device
        if (scannedDevice != null) {
            // deviceSettings is assigned before initialize() is called, and each click replaces
            // the connection with a new BleGattManager.
            communicationService.deviceSettings = scannedDevice;
            communicationService.initialize();
            communicationService.bluetoothConnection = new BleGattManager();
            communicationService.bluetoothConnection.listener = new GattResponseHandler(communicationService);
            connectToDevice(communicationService.deviceSettings.bluetoothDevice, communicationService.deviceSettings.brimetraDevice.getDeviceProtocol().getBle(), communicationService, communicationService.bluetoothConnection);
        }
        NavHostFragment.findNavController(fragment).navigate(R.id.action_deviceSearchFragment_to_connectingFragment, null, null);
    }

    private void connectToDevice(BluetoothDevice bluetoothDevice, BleProtocol ble, CommunicationService communicationService, BleGattManager bluetoothConnection) {
        // Without a Bluetooth device or a BLE protocol entry no GATT connection is started and
        // gatt is not assigned.
        if (bluetoothDevice != null && ble != null) {
            bluetoothConnection.device = bluetoothDevice;
            bluetoothConnection.protocol = ble;
            // The true argument is connectGatt's autoConnect flag, and the service itself is
            // passed as the Context.
            bluetoothConnection.gatt = bluetoothConnection.device.connectGatt(communicationService, true, bluetoothConnection.gattCallback);
        }
    }

    public DeviceClickListener(DeviceSearchFragment.DeviceListAdapter adapter, DeviceSearchFragment.DeviceViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }
}
