package app.screens;

import app.device.DataValue;
import app.device.ValueListener;

public final class ScreenRegisterListener implements ValueListener {
    public final ScreenItemHolder holder;

    public ScreenRegisterListener(final ScreenItemHolder holder) {
        this.holder = holder;
    }

    /**
     * The value is ignored; only registerName decides whether visibility is re-evaluated.
     */
    @Override
    public final void onValue(final String registerName, final DataValue value) {
        holder.applyVisibility(registerName);
    }
}
