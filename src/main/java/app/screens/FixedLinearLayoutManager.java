package app.screens;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class FixedLinearLayoutManager extends LinearLayoutManager {
    public FixedLinearLayoutManager(final Context context) {
        // Contents are laid out side by side in a row.
        super(context, HORIZONTAL, false);
    }

    @Override
    public final boolean canScrollHorizontally() {
        return false;
    }
}
