/*
 * Timer task that, on each tick, asks the activity's communication service to read the device's
 * warning-status, warning-active and write-protect registers, skipping any the device does not
 * define.
 */
package app.connect;

import ch.brimetra.connect.communication.CommunicationService;

import java.util.TimerTask;

public final class DevicePollTask extends TimerTask {

    public final ConnectedDeviceActivity activity;

    public DevicePollTask(ConnectedDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Any exception is swallowed, because an exception thrown out of run would end the Timer
        // thread and stop all later polling.
        try {
            // The field is read again on every run, so once the activity clears it the task does
            // nothing.
            CommunicationService service = activity.communicationService;
            if (service != null) {

                var device = service.deviceSettings.brimetraDevice;

                var warningStatus = device.getWarningStatus();
                if (warningStatus != null) {
                    service.readRegister(null, warningStatus);
                }

                var warningActive = device.getWarningActive();
                if (warningActive != null) {
                    service.readRegister(null, warningActive);
                }

                var writeProtect = device.getWriteProtect();
                if (writeProtect != null) {
                    service.readRegister(null, writeProtect);
                }

            }
        } catch (Exception ignored) {
        }
    }
}
