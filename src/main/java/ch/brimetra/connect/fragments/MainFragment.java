/*
 * Inflates the main content layout, checks that five child views exist, and starts an endless
 * pulse on the search button. If any of these views is missing, it throws a NullPointerException
 * naming the first missing view's resource id. The root view is returned as a ConstraintLayout.
 */
package ch.brimetra.connect.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import ch.brimetra.connect.R;
import ch.brimetra.connect.views.FaButton;

public class MainFragment extends Fragment {

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_main, container, false);
        // missingId is set before each lookup, so when a lookup fails it already names the view
        // that was not found.
        int missingId = R.id.main_help;
        TextView mainHelp = ViewBindings.findChildViewById(view,
                R.id.main_help);
        if (mainHelp != null) {
            missingId = R.id.main_logo;
            ImageView mainLogo = ViewBindings.findChildViewById(view,
                    R.id.main_logo);
            if (mainLogo != null) {
                missingId = R.id.main_search;
                RelativeLayout mainSearch = ViewBindings.findChildViewById(view,
                        R.id.main_search);
                if (mainSearch != null) {
                    missingId = R.id.main_search_button;
                    FaButton mainSearchButton = ViewBindings.findChildViewById(view,
                            R.id.main_search_button);
                    if (mainSearchButton != null) {
                        missingId = R.id.main_search_text;
                        TextView mainSearchText = ViewBindings.findChildViewById(view,
                                R.id.main_search_text);
                        if (mainSearchText != null) {
                            // The cast requires the layout's root element to be a
                            // ConstraintLayout.
                            ConstraintLayout layout = (ConstraintLayout) view;
                            // endless pulsing of the search button
                            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mainSearchButton,
                                    PropertyValuesHolder.ofFloat("scaleX", 0.9F),
                                    PropertyValuesHolder.ofFloat("scaleY", 0.9F));
                            // Only end values of 0.9 are given, so the scale starts from the
                            // button's current scale. Each shrink takes 1400 ms and REVERSE grows
                            // it back, so one full cycle takes 2800 ms.
                            animator.setDuration(1400L);
                            animator.setRepeatCount(ObjectAnimator.INFINITE);
                            animator.setRepeatMode(ObjectAnimator.REVERSE);
                            animator.start();
                            return layout;
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

}
