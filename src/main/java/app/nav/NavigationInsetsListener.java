package app.nav;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.navigation.NavigationView;

import app.menu.NavigationPresenter;

/**
 * Runs on every layout pass, keeping the inset foregrounds in step with the view's screen
 * position.
 */
public final class NavigationInsetsListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final NavigationView navigationView;

    public NavigationInsetsListener(final NavigationView a) {
        navigationView = a;
    }

    @Override
    public final void onGlobalLayout() {
        navigationView.getLocationOnScreen(navigationView.m);
        final boolean a = 0 == navigationView.m[1];
        final NavigationPresenter presenter = navigationView.j;

        // Reapplied only when the top state flips; top padding needs an empty header and the view
        // at the top.
        if (presenter.atScreenTop != a) {
            presenter.atScreenTop = a;
            final int padding = presenter.headerLayout.getChildCount() == 0 && presenter.atScreenTop
                    ? presenter.topPadding
                    : 0;
            final View menuView = presenter.menuView;
            menuView.setPadding(0, padding, 0, menuView.getPaddingBottom());
        }

        final boolean c = a && navigationView.p;
        navigationView.setDrawTopInsetForeground(c);

        // Walk up the wrapped contexts to find the hosting activity
        Context context = navigationView.getContext();
        Activity activity = null;

        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }

            context = ((ContextWrapper) context).getBaseContext();
        }

        // Without an Activity in the wrapper chain, the bottom foreground keeps its previous
        // setting.
        if (activity != null) {
            final boolean d = activity.findViewById(android.R.id.content).getHeight() == navigationView.getHeight();
            final boolean e = Color.alpha(activity.getWindow().getNavigationBarColor()) != 0;
            // Drawn only when content height equals the view's height, the navigation bar is not
            // fully transparent and q is true.
            final boolean f = !d || !e || !navigationView.q;
            navigationView.setDrawBottomInsetForeground(!f);
        }
    }
}
