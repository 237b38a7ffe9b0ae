/*
 * Checks the main screen's tile grid once a connect has shown it: the titles in order, the column
 * count for each orientation and mode, each tile's image or text icon, and what a tile shows when
 * its holder is bound again for another screen. Tapping a tile is checked through the words the
 * test device then holds and the fragment shown afterwards. Each test calls search() and connect()
 * first, because list() and tile() read the fragment currently on screen.
 */
package ch.brimetra.connect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ch.brimetra.connect.fragments.connectedFragments.MainScreenFragment;
import ch.brimetra.connect.fragments.connectedFragments.SubScreenFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends ScreenAppTest {

    /**
     * Reads the title of every adapter position in order. It needs a holder for each position,
     * which the tall window of the base class gives; findViewHolderForAdapterPosition returns null
     * for a row that was not laid out.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.screen_item_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void tilesShowEachUserScreenWithNameAndIconInThreeColumns() {
        search();
        connect();
        // With no mode stored, these eight screens are listed in this order.
        assertEquals(Arrays.asList("Overview", "Settings", "Status", "Protection", "Live", "Commands", "Restart", "Help"), titles());
        // Portrait without a mode gives three columns, while the landscape manufacturer test
        // expects six.
        assertEquals(3, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        assertEquals(R.drawable.device_thumbnail,
                shadowOf(((ImageView) tile("Overview").findViewById(R.id.screen_item_image)).getDrawable()).getCreatedFromResId());
        // Settings shows its icon as a glyph in a typeface other than the default, while Restart
        // shows plain letters in the same view.
        TextView glyph = tile("Settings").findViewById(R.id.screen_item_text);
        assertEquals("\uf013", glyph.getText().toString());
        assertNotEquals(Typeface.DEFAULT, glyph.getTypeface());
        assertEquals("RST", ((TextView) tile("Restart").findViewById(R.id.screen_item_text)).getText().toString());
        // a tile used again for another screen shows that screen's icon alone
        RecyclerView.ViewHolder overview = list().findViewHolderForAdapterPosition(0);
        // Position 6 is Restart, which has no image, so the Overview holder must lose its
        // thumbnail. Position 0 is Overview, which has no text icon, so the Settings holder must
        // lose its glyph.
        list().getAdapter().onBindViewHolder(overview, 6);
        assertNull(((ImageView) overview.itemView.findViewById(R.id.screen_item_image)).getDrawable());
        RecyclerView.ViewHolder settings = list().findViewHolderForAdapterPosition(1);
        list().getAdapter().onBindViewHolder(settings, 0);
        assertEquals("", ((TextView) settings.itemView.findViewById(R.id.screen_item_text)).getText().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void manufacturerModeInLandscapeShowsItsScreensInSixColumns() {
        // The mode is stored before connecting, so the screens and the grid are built for it.
        mode("manufacturer");
        search();
        connect();
        assertEquals(6, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        // Manufacturer mode lists Service and leaves out Help.
        assertTrue(titles().contains("Service"));
        assertTrue(!titles().contains("Help"));
    }

    @Test
    public void screenWithMessageRunsItsActionsOnlyWhenConfirmed() {
        search();
        connect();
        // Restart asks first. Cancelling leaves word 0x40 at 0, while confirming writes 3 there
        // and the main screen stays shown. Each idle lets the queued write reach the test device
        // before the word is read.
        tile("Restart").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(500);
        assertEquals(0, device.get(0x40));
        tile("Restart").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals(3, device.get(0x40));
        assertTrue(shown() instanceof MainScreenFragment);
    }

    @Test
    public void screenWithItemsRunsItsActionsAndOpensItsSubScreen() {
        search();
        connect();
        // Live has items, so the tap writes 1 to word 0x41 and then opens a sub screen titled with
        // the screen's name.
        tile("Live").performClick();
        idle(500);
        assertEquals(1, device.get(0x41));
        assertTrue(shown() instanceof SubScreenFragment);
        assertEquals("Live", activity.getTitle().toString());
    }
}
