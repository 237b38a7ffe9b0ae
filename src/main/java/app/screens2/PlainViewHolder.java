/*
 * A screen item holder that adds nothing of its own: binding is left wholly to ScreenItemHolder,
 * and its result is returned unchanged.
 */
package app.screens2;

import android.view.View;

import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;

public final class PlainViewHolder extends ScreenItemHolder {

    public PlainViewHolder(View item) {
        super(item);
    }

    @Override
    public final boolean bind(final CommunicationService service, final ScreenItemContent content) {
        return super.bind(service, content);
    }
}
