package ch.brimetra.connect;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import ch.brimetra.connect.fragments.connectedFragments.MainScreenFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConnectTest extends AppTest {

    @Test
    public void searchListsTheDeviceAndATapConnects() {
        search();
        RecyclerView list = activity.findViewById(R.id.device_list);
        assertEquals(1, list.getAdapter().getItemCount());
        connect();
        assertTrue(String.valueOf(shown()), shown() instanceof MainScreenFragment);
        assertEquals("21", service.getValue("temperature").format2("0"));
        assertEquals(3, service.registerMap.getCombo("channels").getItems().size());
        assertEquals("0x0002", service.registerMap.getCombo("channels").getItems().get(2).getValue());
    }
}
