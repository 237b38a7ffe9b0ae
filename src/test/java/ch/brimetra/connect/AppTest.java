/*
 * Shared setup and steps for app tests that drive the real activities. Each test gets a
 * BleDeviceStandIn with fixed register values, a created CommunicationService that the activities
 * bind to, and granted permissions. Subclasses call search before connect, because connect uses
 * the activity that search sets.
 */
package ch.brimetra.connect;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import ch.brimetra.connect.communication.CommunicationService;
import standin.BleDeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Runs the app as a person would: the launcher, its search button, the device activity, with
 * the device stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public BleDeviceStandIn device;
    public CommunicationService service;
    public MainActivity main;
    public DeviceActivity activity;
    public ActivityController<DeviceActivity> deviceController;

    @Before
    public void setUpDevice() {
        device = new BleDeviceStandIn("00:11:22:33:44:55", "AAA 1F 0102", 1, BleDeviceStandIn.SERVICE,
                BleDeviceStandIn.RX, BleDeviceStandIn.TX);
        // These are the values the app reads back after connect. A test that checks a shown value
        // depends on them, e.g. 21 and 45 from the pair at 0x20.
        device.set(0x00, 0x0102);         // firmware_version
        device.set(0x01, 0, 31);          // serial_number
        device.set(0x20, 21, 45);         // temperature, humidity
        device.set(0x30, 20, 5, 30, 20);  // setpoint, min, max, default
        device.set(0x3A, 4);              // profile_count
        device.set(0x60, 3);              // channel_count
        // create runs onCreate only; the app gets this instance through the binding set up below.
        ServiceController<CommunicationService> controller = Robolectric.buildService(CommunicationService.class).create();
        service = controller.get();
        // Any bindService call for CommunicationService now receives this instance's binder, so
        // the activities and the test share one service object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CommunicationService.class), service.onBind(null));
        // With these granted up front, the app's checks for them report granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    public static void idle(int millis) {
        // Advances the main looper's clock by millis and runs every task that falls due, delayed
        // posts included.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Fragment shown(FragmentActivity activity, int hostId) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(hostId);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public Fragment shown() {
        return shown(activity, R.id.nav_host_fragment_device);
    }

    /** From the launcher's search button to the device activity with its first scan. */
    public DeviceActivity search() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_search_button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The click must have started DeviceActivity. The captured intent is used to build it,
        // because the shadow only records started activities and does not launch them.
        assertEquals(DeviceActivity.class.getName(), started.getComponent().getClassName());
        deviceController = Robolectric.buildActivity(DeviceActivity.class, started).setup();
        activity = deviceController.get();
        idle(100);
        return activity;
    }

    /** Taps the first device of the list and waits for the main screen. */
    public void connect() {
        RecyclerView list = activity.findViewById(R.id.device_list);
        // Nothing lays the list out under Robolectric, and RecyclerView creates view holders only
        // during layout. Without this measure and layout, the holder at position 0 would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Five seconds of looper time let the connection and its first reads run.
        idle(5000);
    }
}
