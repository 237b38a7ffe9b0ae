/*
 * Ends a response wait for one BleGattManager: it discards partially received bytes, clears the
 * pending flag and reports a null response to the manager's listener.
 */
package app.device;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class TimeoutTask implements Runnable {
    public final BleGattManager manager;

    public TimeoutTask(BleGattManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        synchronized (this) {
            ByteBuffer buffer = this.manager.readBuffer;
            if (buffer != null) {
                ((Buffer) buffer).clear();
            }

            this.manager.writePending = false;
            this.manager.listener.onResponse(null);
        }
    }
}
