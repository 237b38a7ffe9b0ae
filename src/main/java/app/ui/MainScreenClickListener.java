/*
 * Click handler for a row of the main screen list: it passes the row's adapter position straight
 * to the owner fragment's openScreen, so row i opens entry i of the register map's screens.
 */
package app.ui;

import android.view.View;

import ch.brimetra.connect.fragments.connectedFragments.MainScreenFragment;

public final class MainScreenClickListener implements View.OnClickListener {
    public final MainScreenFragment.ScreenAdapter adapter;
    public final MainScreenFragment.ScreenViewHolder viewHolder;

    public MainScreenClickListener(MainScreenFragment.ScreenAdapter adapter, MainScreenFragment.ScreenViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        int adapterPosition = viewHolder.getAdapterPosition();
        adapter.owner.openScreen(adapterPosition);
    }
}
