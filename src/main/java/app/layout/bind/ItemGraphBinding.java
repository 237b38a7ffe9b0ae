/*
 * Binds an inflated graph item layout to typed fields: a ConstraintLayout root, three image
 * buttons and an XYPlot. bind looks the children up one at a time, and each lookup runs only once
 * the one before it has found its view. It returns the binding when all four exist. Otherwise it
 * throws a NullPointerException naming the resource of the first view it could not find.
 */
package app.layout.bind;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import ch.brimetra.connect.R;

import com.androidplot.xy.XYPlot;

public final class ItemGraphBinding {
    public ItemGraphBinding(
            ConstraintLayout root,
            ImageView controlButton,
            View deleteButton,
            View fullscreenButton,
            View plot
    ) {
        this.root = root;
        this.controlButton = controlButton;
        this.deleteButton = deleteButton;
        this.fullscreenButton = fullscreenButton;
        this.plot = plot;
    }

    public final ConstraintLayout root;
    public final ImageView controlButton;
    public final View deleteButton;
    public final View fullscreenButton;
    public final View plot;

    /**
     * The root is cast to ConstraintLayout only after every lookup succeeds, so a missing child is
     * reported before a wrong root type could throw ClassCastException.
     */
    public static ItemGraphBinding bind(final View view) {
        int id = R.id.item_graph_control;
        final ImageButton controlButton = ViewBindings.findChildViewById(view, id);

        if (controlButton != null) {
            id = R.id.item_graph_delete;
            final ImageButton deleteButton = ViewBindings.findChildViewById(view, id);

            if (deleteButton != null) {
                id = R.id.item_graph_fullscreen;
                final ImageButton fullscreenButton = ViewBindings.findChildViewById(view, id);

                if (fullscreenButton != null) {
                    id = R.id.item_graph_plot;
                    final XYPlot plot = ViewBindings.findChildViewById(view, id);

                    if (plot != null) {
                        // The root is cast to ConstraintLayout; the buttons and the XYPlot follow in
                        // lookup order, all but the first button typed as plain View.
                        return new ItemGraphBinding(
                                (ConstraintLayout) view,
                                controlButton,
                                deleteButton,
                                fullscreenButton,
                                plot
                        );
                    }
                }
            }
        }

        // id still holds the ID of the lookup that returned null, so the message names exactly
        // that view.
        final String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
