/*
 * Starts a full re-read of a sub screen when the user swipes down, using the fragment's public
 * fields and its communication service.
 */
package refresh;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.brimetra.connect.fragments.connectedFragments.SubScreenFragment;

/**
 * Swipe refresh of a sub screen: reads all registers of the screen's items again and marks a
 * refresh pending, so the list is rebound once the queue is processed. The requests carry no
 * origin, so the fragment's queue listener stops the spinner when they are done.
 */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SubScreenFragment fragment;

    public RefreshListener(SubScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // The flag is set before the reads are queued, so it is already in place however soon they
        // complete.
        fragment.refreshPending = true;
        fragment.serviceListener.getCommunicationService().readRegisters(null,
                (String[]) fragment.registers.toArray(new String[0]));
    }
}
