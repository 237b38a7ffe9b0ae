/*
 * Entry activity. It sets up preferences and language before inflating its layout, and keeps the
 * action bar title in step with the current navigation destination. It routes the menu items to
 * the settings and help pages and opens the device activity from the search button.
 */
package ch.brimetra.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import app.util.ViewUtils;

/**
 * Launcher: hosts the start screen, the settings and the web page, each under its label as the
 * title. The start screen's search button opens the device activity.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // false writes the defaults only the first time, so values the user has changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.app_preferences, false);
        // Runs before setContentView, so the inflated views already use the chosen language.
        ViewUtils.applyLanguage(this);
        setContentView(R.layout.activity_main);
        ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_main)).getNavController()
                .addOnDestinationChangedListener((controller, destination, arguments) ->
                        getSupportActionBar().setTitle(destination.getLabel()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            Navigation.findNavController(this, R.id.nav_host_fragment_main).navigate(R.id.settingsFragment);
            return true;
        }
        if (item.getItemId() == R.id.action_webview) {
            // The help page is loaded from the app's assets and passed, with its title, as the web
            // view destination's arguments.
            Bundle args = new Bundle();
            args.putString("title", getString(R.string.title_help));
            args.putString("url", "file:///android_asset/help.html");
            Navigation.findNavController(this, R.id.nav_host_fragment_main).navigate(R.id.webviewFragment, args);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The search button's onClick (content_main).
     */
    public void onSearchClick(View view) {
        // Referenced by name from the layout, so this method must stay public with a single View
        // parameter.
        startActivity(new Intent(this, DeviceActivity.class));
    }
}
