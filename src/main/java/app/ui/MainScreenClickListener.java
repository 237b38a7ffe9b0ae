package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ch.brimetra.connect.fragments.connectedFragments.MainScreenFragment;

/**
 * Opens the screen at the tapped row's adapter position in the main screen list.
 */
public final class MainScreenClickListener implements View.OnClickListener {
    public final MainScreenFragment.ScreenAdapter owner;
    public final MainScreenFragment.ScreenViewHolder viewHolder;

    public MainScreenClickListener(MainScreenFragment.ScreenAdapter owner, MainScreenFragment.ScreenViewHolder viewHolder) {
        this.owner = owner;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        MainScreenFragment.ScreenAdapter adapter = this.owner;

        RecyclerView.ViewHolder viewHolder = this.viewHolder;

        // The adapter position is passed on unchanged as the screen index.
        int adapterPosition = viewHolder.getAdapterPosition();
        adapter.owner.openScreen(adapterPosition);
    }
}
