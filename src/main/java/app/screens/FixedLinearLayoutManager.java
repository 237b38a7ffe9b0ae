package app.screens;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class FixedLinearLayoutManager extends LinearLayoutManager {
    public FixedLinearLayoutManager(final Context context) {
        // Orientation 0 is horizontal, so contents are laid out side by side in a row.
        super(context, 0, false);
    }

    @Override
    public final boolean canScrollHorizontally() {
        return false;
    }
}
