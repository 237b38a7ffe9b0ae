/*
 * Holds the views of either the device list screen or one picker item, typed as Object so that
 * callers cast them back. inflate builds the list form: it inflates the search layout detached and
 * looks up the included app bar, the swipe refresh and the recycler view in that order. It returns
 * a binding only when all three exist. The public constructor builds the item form from views the
 * caller has already found. Each form leaves the other form's fields null, so a caller must know
 * which form it holds before casting.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import app.layout.bind.SearchDeviceBinding;
import ch.brimetra.connect.R;

/**
 * Binding of two kinds of layout; the fields are typed Object, so callers cast. inflate binds the
 * list screen (fragment_list: root, includedBinding of its app bar, swipeRefresh, recyclerView);
 * the other constructor holds an item's root and its three views (dropdown or picker in picker,
 * then container and textbox).
 */
public final class PickerBinding {
    public final Object root;
    public final Object includedBinding;
    public final Object swipeRefresh;
    public final Object recyclerView;
    public final Object picker;
    public final Object container;
    public final Object textbox;

    /**
     * Used only by inflate; picker, container and textbox stay null in this form.
     */
    private PickerBinding(RelativeLayout root, SearchDeviceBinding includedBinding, SwipeRefreshLayout swipeRefresh,
                          RecyclerView recyclerView) {
        this.root = root;
        this.includedBinding = includedBinding;
        this.swipeRefresh = swipeRefresh;
        this.recyclerView = recyclerView;
        this.picker = null;
        this.container = null;
        this.textbox = null;
    }

    /**
     * picker is the dropdown or picker view; for a picker, container is its icon and textbox its
     * value view.
     */
    public PickerBinding(ConstraintLayout root, View picker, View container, View textbox) {
        this.root = root;
        this.includedBinding = null;
        this.swipeRefresh = null;
        this.recyclerView = null;
        this.picker = picker;
        this.container = container;
        this.textbox = textbox;
    }

    /**
     * Inflates fragment_list into container without attaching it. Throws NullPointerException
     * naming the first view that is missing.
     */
    public static PickerBinding inflate(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the caller adds the root itself, while container still
        // supplies the layout parameters.
        View view = inflater.inflate(R.layout.fragment_searchdevice, container, false);
        // id always holds the ID currently being looked up, so after a failed lookup it names the
        // missing view in the exception below.
        int id = R.id.search_device;
        View appBar = ViewBindings.findChildViewById(view, id);
        if (appBar != null) {
            SearchDeviceBinding includedBinding = SearchDeviceBinding.bind(appBar);
            id = R.id.refresh_layout;
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(view, id);
            if (swipeRefresh != null) {
                id = R.id.device_list;
                RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
                if (recyclerView != null) {
                    // The layout's root must be a RelativeLayout, or this cast throws
                    // ClassCastException.
                    return new PickerBinding((RelativeLayout) view, includedBinding, swipeRefresh, recyclerView);
                }
            }
        }
        // getResourceName gives the full name, in the form package:id/name.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
