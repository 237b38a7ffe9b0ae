/*
 * Timer task that advances the search progress bar by elapsed time, one progress unit per 10 ms,
 * and after 10 s fills the bar and cancels the timer.
 */
package app.ui;

import ch.brimetra.connect.fragments.connectedFragments.DeviceSearchFragment;

import java.util.TimerTask;

public final class SearchTimeoutTask extends TimerTask {
    public final DeviceSearchFragment fragment;
    public final long startTime;

    public SearchTimeoutTask(DeviceSearchFragment fragment, long scanStartingTime) {
        this.fragment = fragment;
        this.startTime = scanStartingTime;
    }

    @Override
    public final void run() {
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed > 10000) {
            // Timeout reached: fill the progress bar
            elapsed = fragment.toolbarBinding.progressBar.getMax() * 10L;
            fragment.cancelTimer();
        }
        // E.g. 2500 ms since the scan started gives progress 250.
        fragment.toolbarBinding.progressBar.setProgress(((int) elapsed) / 10);
    }
}
