package app.screens;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class FixedLinearLayoutManager extends LinearLayoutManager {
    public FixedLinearLayoutManager() {
        // Orientation 0 is horizontal, so contents are laid out side by side in a row.
        super(0);
    }

    @Override
    public final boolean d() {
        return false;
    }
}
