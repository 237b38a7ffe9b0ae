/*
 * Shows the connected device's screens as a grid of tiles and makes a back press disconnect only
 * when repeated within one second. onResume takes the screen list from the communication service's
 * register map and sets the device's display name as the title. It then picks the column count
 * from the orientation and attaches a new ScreenAdapter. Each tile shows a localized name and an
 * icon, which is a drawable resource, a glyph drawn with an asset typeface, or plain text. Tile
 * clicks go through MainScreenClickListener, and openScreen navigates to the sub screen with the
 * chosen index when the base class accepts it.
 */
package ch.brimetra.connect.fragments.connectedFragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.brimetra.connect.R;
import ch.brimetra.connect.gsonentities.screens.Screen;

import androidx.appcompat.app.AppCompatActivity;

import databinding.ScreenBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import androidx.navigation.NavController;
import androidx.viewbinding.ViewBindings;

import app.ui.BaseFragment;
import app.ui.MainScreenClickListener;

import app.util.ViewUtils;

public class MainScreenFragment extends BaseFragment {

    /**
     * Raw list read by position in the adapter, each entry cast to Screen. getItemCount calls
     * size() on it, so it must be set before the adapter is asked for its count.
     */
    public ArrayList screens;
    /**
     * Set by the first back press and cleared by a delayed task one second later. A second press
     * while it is set disconnects instead of showing the toast.
     */
    public boolean backPressedOnce = false;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Added with this fragment as lifecycle owner, so the dispatcher uses it only while the
        // fragment is started and drops it when the fragment is destroyed.
        final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Example: a press at 0 s sets the flag and shows the toast, and a press at 0.5 s
                // disconnects. A press at 1.2 s only shows the toast again, because the reset ran
                // at 1 s.
                if (backPressedOnce) {
                    serviceListener.getCommunicationService().disconnect();
                } else {
                    backPressedOnce = true;
                    Toast.makeText(getContext(), getResources().getText(R.string.toast_press_twice_to_disconnect), Toast.LENGTH_SHORT).show();
                    // The reset is posted to the main looper, the same thread the back callback
                    // runs on, after 1000 ms.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> backPressedOnce = false, 1000);
                }
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /*
    *      LifeCycle related methods
    */

    @Override
    public void onResume() {
        super.onResume();
        ((SwipeRefreshLayout) inflatedBinding.swipeRefresh).setEnabled(false);

        // Without a service listener, screens keeps whatever it held before and the title is left
        // unchanged.
        if (serviceListener != null){
            screens = serviceListener.getCommunicationService().registerMap.screens;

            if (serviceListener.getCommunicationService().deviceSettings != null) {
                String deviceName = serviceListener.getCommunicationService().deviceSettings.displayName;

                ((AppCompatActivity) requireActivity()).setTitle("");
                viewBinding.title.setVisibility(View.VISIBLE);
                viewBinding.title.setSelected(true);
                viewBinding.title.setText(deviceName);
            }
        }

        // Sets the column count before the adapter is attached, using the current configuration.
        applyLayoutManager(getResources().getConfiguration());

        ((RecyclerView)inflatedBinding.recyclerView).setAdapter(new ScreenAdapter());
    }

    @Override
    public boolean openScreen(int screenIndex) {

        // The base class decides whether this index may open; a false result is passed back
        // unchanged and no navigation happens.
        boolean result = super.openScreen(screenIndex);

        // Navigates only when the base class accepts the screen. screenIndex is what the sub screen
        // reads back.
        if(result){
            Map<String, Integer> args = new HashMap<>();
            args.put("selectedScreen", screenIndex);

            NavController controller = NavHostFragment.findNavController(this);
            Bundle bundle = new Bundle();
            if (args.containsKey("selectedScreen")) {
                bundle.putInt("selectedScreen", (Integer) args.get("selectedScreen"));
            }
            controller.navigate(R.id.action_connectedMainFragment_to_subScreenFragment, bundle, null);
        }

        return result;
    }

    /*
    *      Orientation change methods
    */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyLayoutManager(newConfig);
    }

    /**
     * Landscape gets 6 columns and any other orientation gets 3. A null configuration leaves the
     * current layout manager in place. Every call builds a new GridLayoutManager.
     */
    public final void applyLayoutManager(Configuration newConfig){
        if (newConfig != null) {

            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                ((RecyclerView) inflatedBinding.recyclerView).setLayoutManager(new GridLayoutManager(getContext(), 6));
            }else {
                ((RecyclerView) inflatedBinding.recyclerView).setLayoutManager(new GridLayoutManager(getContext(), 3));
            }

        }
    }

    /*
     *      Viewholders and adapters
     */
    public final class ScreenAdapter extends RecyclerView.Adapter {

        /**
         * Gives code that holds only the adapter access to the enclosing fragment.
         */
        public final MainScreenFragment owner = MainScreenFragment.this;

        @Override
        public int getItemCount() {
            return screens.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ScreenViewHolder(inflater.inflate(R.layout.screen, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ScreenViewHolder screenHolder = (ScreenViewHolder) holder;

            // Entries come from the raw list, so a non-Screen entry fails here with a
            // ClassCastException.
            Screen screen = ((Screen)screens.get(position));
            screenHolder.binding.screenItemTitle.setText(screen.getLocalizedName(getContext()));
            String screenIcon = screen.getIcon();
            // A reused tile drops the icon of the screen it showed before.
            screenHolder.binding.screenItemImage.setImageDrawable(null);
            // Image and glyph text are both cleared first, so a tile whose new icon is empty or
            // unresolved shows neither.
            screenHolder.binding.screenItemText.setText(null);
            if (!TextUtils.isEmpty(screenIcon)){
                // Icons take three forms. "drawable:name" looks up a drawable resource.
                // "solid:glyph" and the other prefixes draw the glyph with a font. Text without a
                // colon, such as "A", is shown as it is.
                if (screenIcon.contains(":"))
                {
                    if (getContext() != null){
                        // The string is split on every colon, and only the first two parts are
                        // used: "solid:x:y" shows "x".
                        String[] icon = screenIcon.split(":");
                        if (icon[0].equals("drawable")){
                            int drawableId = ViewUtils.getDrawableId(getContext(), icon[1]);
                            // A zero id is skipped and the image is left empty.
                            if (drawableId != 0){
                                screenHolder.binding.screenItemImage.setImageDrawable(getContext().getDrawable(drawableId));
                            }
                        }else {
                            // The regular font is used for any prefix other than "pro", "brands"
                            // or "solid".
                            String font= "fa-5.8-regular-400.otf";

                            switch (icon[0])
                            {
                                case "pro":
                                    font = "fa-5.8-pro-300.otf";
                                    break;
                                case "brands":
                                    font = "fa-5.8-brands-400.otf";
                                    break;
                                case "solid":
                                    font = "fa-5.8-solid-900.otf";
                                    break;
                            }

                            // The typeface is loaded from the assets' "fa/" folder on every bind.
                            screenHolder.binding.screenItemText
                                    .setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fa/" + font));
                            screenHolder.binding.screenItemText.setText(icon[1]);
                        }
                    }
                }else {
                    screenHolder.binding.screenItemText.setText(screenIcon);
                }

            }

            // Each bind attaches a new listener built from this adapter and the holder, so the
            // click acts on the row the holder shows now.
            screenHolder.itemView.setOnClickListener(new MainScreenClickListener(this, screenHolder));
        }
    }

    /**
     * Looks up the tile views by id by hand. It fails early with the name of the first view that
     * is missing.
     */
    public final static class ScreenViewHolder extends RecyclerView.ViewHolder {

        public final ScreenBinding binding;

        public ScreenViewHolder(View itemView) {
            super(itemView);

            // Bind the tile views; a missing one is reported by its resource name
            int missingId = R.id.screen_item_image;
            AppCompatImageView image = ViewBindings.findChildViewById(itemView, R.id.screen_item_image);
            if (image != null) {
                missingId = R.id.screen_item_image_container;
                RelativeLayout imageContainer = ViewBindings.findChildViewById(itemView, R.id.screen_item_image_container);
                if (imageContainer != null) {
                    missingId = R.id.screen_item_text;
                    AppCompatTextView text = ViewBindings.findChildViewById(itemView, R.id.screen_item_text);
                    if (text != null) {
                        missingId = R.id.screen_item_title;
                        AppCompatTextView title = ViewBindings.findChildViewById(itemView, R.id.screen_item_title);
                        if (title != null) {
                            binding = new ScreenBinding((ConstraintLayout) itemView, image, imageContainer, text, title);

                            // The icon views take no focus and no clicks, so touches and focus
                            // fall to the tile's itemView and its click listener.
                            text.setFocusable(false);
                            text.setFocusableInTouchMode(false);
                            text.setClickable(false);
                            image.setFocusable(false);
                            image.setFocusableInTouchMode(false);
                            image.setClickable(false);
                            // Selected so a marquee title can scroll.
                            title.setSelected(true);
                            return;
                        }
                    }
                }
            }
            String resourceName = itemView.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
    }

}
