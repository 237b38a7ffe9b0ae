/*
 * Wraps a Bluetooth device found in a scan together with its device description. It builds a
 * display name from the description's name plus part of the advertised Bluetooth name. Two
 * instances, or an instance and a BluetoothDevice, are equal when their Bluetooth addresses match
 * ignoring case.
 */
package app.device;

import android.bluetooth.BluetoothDevice;

import ch.brimetra.connect.gsonentities.BrimetraDevice;

import java.math.BigInteger;

public final class ScannedDevice {

	public final BluetoothDevice bluetoothDevice;
	public final BrimetraDevice brimetraDevice;
	public String displayName;


	//region initialization
	public ScannedDevice(BluetoothDevice device, BrimetraDevice brimetraDevice) {

		this.bluetoothDevice = device;
		this.brimetraDevice = brimetraDevice;
		this.displayName = "not found";

		String[] advertName = this.bluetoothDevice.getName().split(" ");

		this.displayName = brimetraDevice.getName();
		String devName = this.displayName;

		// two-part advertised name: append the second part
		if(advertName.length == 2) {
            devName += " " + advertName[1];
        }
		// three-part advertised name: append the hex serial in decimal
		else if(advertName.length == 3) {

			// Example: the advertised name "ABC 1A 0203" adds " 26" to the name; a second part
			// that is not hex throws NumberFormatException.
			BigInteger serial = new BigInteger(advertName[1], 16);
			devName += " " + serial;
		}
		else {
			// Any other number of parts keeps the description's name alone.
			return;
		}

		this.displayName = devName;
	}
	//endregion


	//region overrides
	@Override
	public boolean equals(Object obj) {

		if(obj == null)
			return false;

		if(obj instanceof ScannedDevice) {
			if (this.bluetoothDevice.getAddress().equalsIgnoreCase(((ScannedDevice) obj).bluetoothDevice.getAddress()))
                return true;
		}

		if(obj instanceof BluetoothDevice) {
			if (this.bluetoothDevice.getAddress().equalsIgnoreCase(((BluetoothDevice) obj).getAddress()))
				return true;
		}

		return super.equals(obj);
	}
	//endregion
}
