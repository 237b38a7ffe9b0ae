/*
 * Positive-button handler for the confirmation dialog built by BaseFragment.openScreen: on click
 * it runs the stored screen actions against the fragment's current communication service and
 * context.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.List;

import app.screens2.ButtonItemHolder;

public final class ActionsClickListener implements DialogInterface.OnClickListener {
    public final BaseFragment fragment;
    public final List actions;

    public ActionsClickListener(BaseFragment fragment, List actions) {
        this.fragment = fragment;
        this.actions = actions;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ButtonItemHolder.executeActions(fragment.serviceListener.getCommunicationService(), actions, fragment.getContext());
    }
}
