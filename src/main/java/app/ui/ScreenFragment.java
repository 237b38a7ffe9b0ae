/*
 * Base for fragments that show one register-map screen: it takes the communication service from
 * the host activity and empties the service's value-store set both when attached and when the user
 * presses back. The back press is handled here rather than by the activity, and navigates up
 * through the parent fragment's navigation controller.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import ch.brimetra.connect.R;

import java.util.Set;

public class ScreenFragment extends Fragment {
    public CommunicationServiceProvider serviceListener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            serviceListener = (CommunicationServiceProvider) context;
            // Clear all bindings
            ((Set) serviceListener.getCommunicationService().valueStore.element).clear();
        } catch (ClassCastException e) {
            throw new ClassCastException(context
                    + " must implement FragmentServiceListener or be a Subclass from BrimetraBaseActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(R.layout.screen, container, false);
        // Fill the parent in both directions
        view.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));

        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        androidx.activity.OnBackPressedCallback callback = new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ScreenFragment fragment = ScreenFragment.this;
                // Clear all bindings
                ((Set) fragment.serviceListener.getCommunicationService().valueStore.element).clear();
                // With no parent fragment the bindings are still cleared but nothing navigates.
                Fragment parentFragment = fragment.getParentFragment();
                if (parentFragment != null)
                    NavHostFragment.findNavController(parentFragment).navigateUp();
            }
        };
        // Registered with this fragment as lifecycle owner, so the dispatcher uses it only while
        // the fragment is started and drops it on destroy.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }
}
