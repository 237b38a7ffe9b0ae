/*
 * One Robolectric test that the launcher menu's help item opens a web view fragment titled Help,
 * loading help.html from the app assets with JavaScript on, and that back brings the app name back
 * as title.
 */
package ch.brimetra.connect;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ch.brimetra.connect.fragments.WebviewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends AppTest {

    @Test
    public void menuOpensTheHelpPageWithItsTitleAndJavaScriptOnAndBackRestoresTheAppName() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_webview);
        idle(100);
        assertTrue(shown(main, R.id.nav_host_fragment_main) instanceof WebviewFragment);
        assertEquals("Help", String.valueOf(main.getSupportActionBar().getTitle()));
        WebView webView = main.findViewById(R.id.webview);
        assertEquals("file:///android_asset/help.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Under Robolectric a WebView only records the URL it is given. Opening and closing the
        // asset is what proves that help.html exists.
        main.getAssets().open("help.html").close();
        main.getOnBackPressedDispatcher().onBackPressed();
        idle(100);
        assertEquals("Brimetra Connect", String.valueOf(main.getSupportActionBar().getTitle()));
    }
}
