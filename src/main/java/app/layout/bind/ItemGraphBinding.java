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
            ConstraintLayout a,
            ImageView b,
            View c,
            View d,
            View e
    ) {
        this.root = a;
        this.firstButton = b;
        this.secondButton = c;
        this.fullscreenButton = d;
        this.plot = e;
    }

    public final ConstraintLayout root;
    public final ImageView firstButton;
    public final View secondButton;
    public final View fullscreenButton;
    public final View plot;

    /**
     * Needs the control, delete and fullscreen buttons and the plot; the first one absent ends the
     * lookup and is named in the error.
     */
    public static ItemGraphBinding bind(final View view) {
        int i = R.id.item_graph_control;
        final ImageButton j = ViewBindings.findChildViewById(view, i);

        if (j != null) {
            i = R.id.item_graph_delete;
            final ImageButton k = ViewBindings.findChildViewById(view, i);

            if (k != null) {
                i = R.id.item_graph_fullscreen;
                final ImageButton m = ViewBindings.findChildViewById(view, i);

                if (m != null) {
                    i = R.id.item_graph_plot;
                    final XYPlot n = ViewBindings.findChildViewById(view, i);

                    if (n != null) {
                        // The root is cast to ConstraintLayout; the buttons and the XYPlot follow in
                        // lookup order, all but the first button typed as plain View.
                        return new ItemGraphBinding(
                                (ConstraintLayout) view,
                                j,
                                k,
                                m,
                                n
                        );
                    }
                }
            }
        }

        final String missingId = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
