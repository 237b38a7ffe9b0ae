package app.layout.bind;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import ch.brimetra.connect.R;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Binds the search-device header, whose root view is the AppBarLayout itself; every child listed
 * in bind must be present.
 */
public final class SearchDeviceBinding {
    public SearchDeviceBinding(
            AppBarLayout a,
            TextView b,
            TextView c,
            ImageView d,
            ImageButton e,
            ImageView f,
            ProgressBar g,
            Toolbar h
    ) {
        this.root = a;
        this.deviceName = b;
        this.title = c;
        this.protectIcon = d;
        this.researchButton = e;
        this.warningIcon = f;
        this.progressBar = g;
        this.toolbar = h;
    }

    public final AppBarLayout root;
    public final TextView deviceName;
    public final TextView title;
    public final ImageView protectIcon;
    public final ImageButton researchButton;
    public final ImageView warningIcon;
    public final ProgressBar progressBar;
    public final Toolbar toolbar;

    public static SearchDeviceBinding bind(final View view) {
        // The root is cast, not looked up, so view must be an AppBarLayout or this throws
        // ClassCastException.
        final AppBarLayout layout = (AppBarLayout) view;
        // i always holds the ID of the latest lookup, so when the chain stops, the error names the
        // first missing view.
        int i = R.id.connect_devicename;
        final TextView j = ViewBindings.findChildViewById(view, i);

        if (j != null) {
            i = R.id.connect_title;
            final TextView k = ViewBindings.findChildViewById(view, i);

            if (k != null) {
                // The button container must exist too, although it is not kept in the binding.
                i = R.id.searchdevice_btn_container;
                final LinearLayout m = ViewBindings.findChildViewById(view, i);

                if (m != null) {
                    i = R.id.searchdevice_btn_protect;
                    final ImageView n = ViewBindings.findChildViewById(view, i);

                    if (n != null) {
                        i = R.id.searchdevice_btn_research;
                        final ImageButton o = ViewBindings.findChildViewById(view, i);

                        if (o != null) {
                            i = R.id.searchdevice_btn_warning;
                            final ImageView p = ViewBindings.findChildViewById(view, i);

                            if (p != null) {
                                i = R.id.searchdevice_progress;
                                final ProgressBar q = ViewBindings.findChildViewById(view, i);

                                if (q != null) {
                                    i = R.id.toolbar;
                                    final Toolbar r = ViewBindings.findChildViewById(view, i);

                                    if (r != null) {
                                        return new SearchDeviceBinding(
                                                layout,
                                                j,
                                                k,
                                                n,
                                                o,
                                                p,
                                                q,
                                                r
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when some lookup returned null; the message carries the full resource name
        // of that ID.
        final String missingId = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
