/*
 * Binds the device search app bar layout to typed fields: device name and title texts, protect,
 * research and warning icons, a progress bar and the toolbar. bind casts the view to AppBarLayout
 * up front, then looks up eight children in a fixed order. Each lookup is nested inside the
 * success of the one before it. When all are found it returns the binding; when one is missing it
 * throws a NullPointerException whose message names that view's resource.
 */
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

public final class SearchDeviceBinding {
    public SearchDeviceBinding(
            AppBarLayout root,
            TextView deviceName,
            TextView title,
            ImageView protectIcon,
            ImageButton researchButton,
            ImageView warningIcon,
            ProgressBar progressBar,
            Toolbar toolbar
    ) {
        this.root = root;
        this.deviceName = deviceName;
        this.title = title;
        this.protectIcon = protectIcon;
        this.researchButton = researchButton;
        this.warningIcon = warningIcon;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
    }

    public final AppBarLayout root;
    public final TextView deviceName;
    public final TextView title;
    public final ImageView protectIcon;
    public final ImageButton researchButton;
    public final ImageView warningIcon;
    public final ProgressBar progressBar;
    public final Toolbar toolbar;

    /**
     * The cast on the first line runs before any lookup, so a root that is not an AppBarLayout
     * throws ClassCastException even when every child exists.
     */
    public static SearchDeviceBinding bind(final View view) {
        final AppBarLayout layout = (AppBarLayout) view;
        // id always holds the ID of the latest lookup, so when the chain stops, the error names the
        // first missing view.
        int id = R.id.connect_devicename;
        final TextView deviceName = ViewBindings.findChildViewById(view, id);

        if (deviceName != null) {
            id = R.id.connect_title;
            final TextView title = ViewBindings.findChildViewById(view, id);

            if (title != null) {
                id = R.id.searchdevice_btn_container;
                // The button container is required, so binding fails without it, but it is not
                // kept in any field.
                final LinearLayout buttonContainer = ViewBindings.findChildViewById(view, id);

                if (buttonContainer != null) {
                    id = R.id.searchdevice_btn_protect;
                    final ImageView protectIcon = ViewBindings.findChildViewById(view, id);

                    if (protectIcon != null) {
                        id = R.id.searchdevice_btn_research;
                        // The research control is looked up as an ImageButton, while protect and
                        // warning are plain ImageViews; the field types follow the same split.
                        final ImageButton researchButton = ViewBindings.findChildViewById(view, id);

                        if (researchButton != null) {
                            id = R.id.searchdevice_btn_warning;
                            final ImageView warningIcon = ViewBindings.findChildViewById(view, id);

                            if (warningIcon != null) {
                                id = R.id.searchdevice_progress;
                                final ProgressBar progressBar = ViewBindings.findChildViewById(view, id);

                                if (progressBar != null) {
                                    id = R.id.toolbar;
                                    // toolbar is the last lookup, so it is reported missing only
                                    // when all seven earlier views exist.
                                    final Toolbar toolbar = ViewBindings.findChildViewById(view, id);

                                    if (toolbar != null) {
                                        return new SearchDeviceBinding(
                                                layout,
                                                deviceName,
                                                title,
                                                protectIcon,
                                                researchButton,
                                                warningIcon,
                                                progressBar,
                                                toolbar
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // getResourceName turns the numeric ID into its full resource name for the message.
        final String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
