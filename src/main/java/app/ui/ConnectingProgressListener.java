package app.ui;

import android.view.View;

import ch.brimetra.connect.R;
import ch.brimetra.connect.fragments.connectedFragments.ConnectingFragment;

import app.device.DataValue;
import app.device.ScanProgressListener;

/**
 * Shows register-scan progress as a percentage in the connecting fragment's count text.
 */
public final class ConnectingProgressListener implements ScanProgressListener {
    public final ConnectingFragment fragment;

    /**
     * This value is used to increment the progressbar during register scanning.
     */
    public int scannedCount;

    /**
     * This value defines how much values will be read while register scanning.
     */
    public int expectedTotal;

    /**
     * Set the new progress value
     *
     * @param readCount  The number of values read so far.
     * @param totalCount The total number of values to read.
     */
    public final void updateProgressText(int readCount, int totalCount) {
        boolean isVisible = false;

        String text = "";
        // Shown only for scans of more than 10 values that are not yet complete; e.g. 25 of 200
        // gives 12.5. Otherwise the text is cleared and hidden.
        if (totalCount > 10 && readCount < totalCount) {
            isVisible = true;
            float percent = (readCount * 100.0F / totalCount);
            text = fragment.getResources().getString(R.string.reg_count_text, percent);
        }
        // Update text
        if (isVisible) {
            fragment.binding.countText.setText(text);
            fragment.binding.countText.setVisibility(View.VISIBLE);
        } else {
            fragment.binding.countText.setText(text);
            fragment.binding.countText.setVisibility(View.INVISIBLE);
        }
    }

    public ConnectingProgressListener(ConnectingFragment fragment) {
        this.fragment = fragment;
        scannedCount = 0;
        expectedTotal = 0;
    }

    @Override
    public void onRegisterValue(String regGroupName, String registerName, DataValue registerValue) {
        // Pre-increment, so the first value read reports 1 of expectedTotal.
        updateProgressText(++scannedCount, expectedTotal);
    }

    @Override
    public void onStart(String regGroupName, int count) {
        expectedTotal = count;
        scannedCount = 0;
        updateProgressText(0, count);
    }

    @Override
    public void onComplete(String regGroupName) {
        // A maximum of 0 fails the visibility test and hides the text.
        updateProgressText(0, 0);
    }
}
