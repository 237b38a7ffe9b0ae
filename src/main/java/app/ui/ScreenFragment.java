package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.o_2;
import androidx.navigation.fragment.NavHostFragment;

import ch.brimetra.connect.R;

import java.util.Set;

/**
 * Shows a screen layout. The service's value bindings are cleared when the fragment attaches and
 * again before leaving through the callback.
 */
public class ScreenFragment extends o_2 {
    public CommunicationServiceProvider serviceListener;

    @Override
    public final void x(Context context) {
        super.x(context);
        try {
            serviceListener = (CommunicationServiceProvider) context;
            // Clear all bindings
            ((Set) serviceListener.getCommunicationService().valueStore.bindings).clear();
        } catch (ClassCastException e) {
            throw new ClassCastException(context
                    + " must implement FragmentServiceListener or be a Subclass from BrimetraBaseActivity");
        }
    }

    @Override
    public View z(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen, container, false);
        // Fill the parent in both directions
        view.setLayoutParams(new ConstraintLayout.a_2(ConstraintLayout.a_2.MATCH_PARENT, ConstraintLayout.a_2.MATCH_PARENT));

        return view;
    }

    @Override
    public final void G() {
        H = true;
        // Bindings are cleared before navigating on, so the next screen starts without this
        // screen's bindings. Without a parent fragment nothing navigates.
        androidx.activity.g_2 callback = new androidx.activity.g_2(true) {
            @Override
            public void a() {
                ScreenFragment fragment = ScreenFragment.this;
                // Clear all bindings
                ((Set) fragment.serviceListener.getCommunicationService().valueStore.bindings).clear();
                o_2 parentFragment = fragment.y;
                if (parentFragment != null)
                    NavHostFragment.V(parentFragment).n();
            }
        };
        O().j.a(this, callback);
    }
}
