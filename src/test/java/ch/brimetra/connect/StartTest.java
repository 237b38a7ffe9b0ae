/*
 * One Robolectric test that the launcher's host shows the start screen and that search() leads to
 * the device search screen with its device list visible.
 */
package ch.brimetra.connect;

import android.view.View;

import org.junit.Test;

import ch.brimetra.connect.fragments.MainFragment;
import ch.brimetra.connect.fragments.connectedFragments.DeviceSearchFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsStartScreenAndSearchOpensDeviceSearch() {
        search();
        assertTrue(shown(main, R.id.nav_host_fragment_main) instanceof MainFragment);
        assertTrue(shown() instanceof DeviceSearchFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_list).getVisibility());
    }
}
