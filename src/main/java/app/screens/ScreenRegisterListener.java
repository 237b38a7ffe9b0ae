package app.screens;

import app.device.DataValue;
import app.device.ValueListener;

public final class ScreenRegisterListener implements ValueListener {
    public final ScreenItemHolder holder;

    public ScreenRegisterListener(final ScreenItemHolder a) {
        holder = a;
    }

    /**
     * The value b is ignored; only register name a decides whether visibility is re-evaluated.
     */
    @Override
    public final void onValue(final String a, final DataValue b) {
        holder.applyVisibility(a);
    }
}
