/*
 * Base for connected screen tests. It stores the mode read at connect and finds the recycler list
 * of the fragment shown. It maps a screen name to its tile by the screen's index in the register
 * map's list, and reaches into a sub screen's rows and their nested content lists.
 */
package ch.brimetra.connect;

import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ui.BaseFragment;

/**
 * The connected app with its screens: a window tall enough to lay out every row, the tiles of
 * the main screen and the rows of a sub screen.
 */
@Config(qualifiers = "w400dp-h3000dp")
public abstract class ScreenAppTest extends AppTest {

    /** The mode ("user" or "manufacturer") the app reads at connect. */
    public static void mode(String mode) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_mode", mode).commit();
    }

    /**
     * Valid only once connect has put a BaseFragment on screen. On the main screen the list holds
     * tiles; on a sub screen it holds rows.
     */
    public RecyclerView list() {
        return (RecyclerView) ((BaseFragment) shown()).inflatedBinding.recyclerView;
    }

    /** The tile of the screen of that name on the main screen. */
    public View tile(String name) {
        // Assumes tile positions follow the register map's screen order. An unknown name fails the
        // test with that name in the message.
        for (int i = 0; i < service.registerMap.screens.size(); i++) {
            if (service.registerMap.screens.get(i).getName().equals(name)) {
                return list().findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** Connects and taps the tile of the screen. */
    public void open(String name) {
        search();
        connect();
        tile(name).performClick();
        // The idle lets the tap's actions and the move to the sub screen finish.
        idle(500);
    }

    /** The contents of a row of the sub screen shown. */
    public RecyclerView row(int position) {
        return (RecyclerView) ((app.screens.ScreenItemHolder) list().findViewHolderForAdapterPosition(position)).binding.element;
    }

    /** The holder of a content of a row. */
    @SuppressWarnings("unchecked")
    public <T extends RecyclerView.ViewHolder> T content(int position, int index) {
        // Unchecked cast, so a wrong holder type fails with a ClassCastException where the caller
        // assigns the result.
        return (T) row(position).findViewHolderForAdapterPosition(index);
    }
}
