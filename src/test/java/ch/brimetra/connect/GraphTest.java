/*
 * Tests the graph screen items: range limits and units, plotting answers over time, pause, clear,
 * full screen with touch zoom and pan, and the full-screen graph being dropped from the value
 * store. The field plot is shared by the helpers: openLive and graph set it, line and assertRange
 * read it, and a test sets it again after each screen change because the plot view is new. open
 * finds a screen's tile by its index in registerMap.screens. touch builds multi-pointer events.
 * graph binds a GraphItemHolder directly, outside any screen.
 */
package ch.brimetra.connect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Set;

import app.screens2.GraphItemHolder;
import app.ui.BaseFragment;
import ch.brimetra.connect.fragments.connectedFragments.GraphFullScreenFragment;
import ch.brimetra.connect.fragments.connectedFragments.SubScreenFragment;
import ch.brimetra.connect.gsonentities.screens.Screen;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The graphs of the "Live" screen; their clock (System.currentTimeMillis) is instrumented to follow the looper's. */
@Config(instrumentedPackages = "app.screens2")
public class GraphTest extends AppTest {

    /**
     * Plot the assertions run on; reassigned whenever a new plot view is shown or bound.
     */
    XYPlot plot;

    /** Taps the tile of the screen of that name on the main screen. */
    static void open(AppTest app, String name) {
        // The tile position equals the screen's index in registerMap.screens. The loop has no
        // bound, so an unknown name runs past the end of the list.
        List<Screen> screens = app.service.registerMap.screens;
        int i = 0;
        while (!screens.get(i).getName().equals(name)) i++;
        RecyclerView tiles = (RecyclerView) ((BaseFragment) app.shown()).inflatedBinding.recyclerView;
        // Laying the tiles out at 480 by 800 makes their holders exist before the click.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 480, 800);
        tiles.findViewHolderForAdapterPosition(i).itemView.performClick();
        idle(100);
    }

    /** Connects and opens "Live": its first graph plots the temperature (21) with the limits -20, 80 and the unit °C. */
    void openLive() {
        search();
        connect();
        open(this, "Live");
        plot = activity.findViewById(R.id.item_graph_plot);
    }

    XYSeries line() {
        return plot.getRegistry().getSeriesList().get(0);
    }

    ImageButton button(int id) {
        return activity.findViewById(id);
    }

    /** A touch on the plot by one or two fingers at x, y pairs. */
    void touch(int action, float... xy) {
        // Pointer i gets id i and the coordinates xy[2i] and xy[2i+1]; an odd trailing number is
        // ignored because n rounds down.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down and event time are both now; for POINTER_DOWN or POINTER_UP the caller puts the
        // pointer index into the action bits.
        plot.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A graph bound as the screens bind it, with the content of that JSON, and drawn. */
    GraphItemHolder graph(String json) {
        GraphItemHolder graph = new GraphItemHolder(LayoutInflater.from(activity).inflate(R.layout.screen_item_graph, null));
        // bind returns false when the content is rejected, so the assert checks that it is
        // accepted.
        assertTrue(graph.bind(service, new Gson().fromJson(json, ScreenItemContent.class)));
        plot = (XYPlot) graph.binding.plot;
        // Computes the bounds now so they reflect the limits that bind set.
        plot.calculateMinMaxVals();
        return graph;
    }

    /** The range as the next draw sets it. */
    void assertRange(double min, double max) {
        plot.calculateMinMaxVals();
        // Delta 0: the bounds must equal these numbers exactly.
        assertEquals(min, plot.getBounds().getMinY().doubleValue(), 0);
        assertEquals(max, plot.getBounds().getMaxY().doubleValue(), 0);
    }

    @Test
    public void rangeIsFixedByTheLimitOrWidensWithTheValuesAndTheUnitIsARegisterOrText() {
        search();
        connect();
        String series = "{'type': 'graph', 'regs': ['temperature'], 'graph': {'series': [{'name': 'T'}], ";
        // The limits -20.5 and 79.2 are rounded outward to -21 and 80. The unit names a register,
        // so the title is its value 21 in brackets.
        graph(series + "'limit': '-20.5, 79.2', 'unit': 'temperature'}}");
        assertRange(-21, 80);
        assertEquals("[21]", plot.getRangeTitle().getText());
        // Limits may name registers, here giving 5 and 30. A single number is the max, with 0 as
        // the min.
        graph(series + "'limit': 'setpoint_min, setpoint_max'}}");
        assertRange(5, 30);
        graph(series + "'limit': '50'}}");
        assertRange(0, 50);
        // Without a limit each value past the range drawn last widens it by 20 %, to whole numbers.
        GraphItemHolder auto = graph(series + "'limit': 'auto'}}");
        // 21 gives 21 × 0.8 = 16.8, down to 16, and 21 × 1.2 = 25.2, up to 26. 47 passes 26, so
        // the max becomes 56.4, up to 57. 10 passes 16, so the min becomes 8. 30 lies inside and
        // changes nothing. -10 becomes -12.
        auto.updateRangeBounds(21);
        assertRange(16, 26);
        auto.updateRangeBounds(47);
        assertRange(16, 57);
        auto.updateRangeBounds(10);
        assertRange(8, 57);
        auto.updateRangeBounds(30);
        assertRange(8, 57);
        auto.updateRangeBounds(-10);
        assertRange(-12, 57);
        // Registers and series must pair up.
        assertFalse(new GraphItemHolder(LayoutInflater.from(activity).inflate(R.layout.screen_item_graph, null))
                .bind(service, new Gson().fromJson(series.replace("'temperature'", "'temperature', 'humidity'") + "'limit': '50'}}", ScreenItemContent.class)));
    }

    @Test
    public void plotsEachAnswerAgainstSecondsAndScrollsOnceTheWindowIsFull() {
        openLive();
        // One second of answers gives points about 0.05 s apart, with each point's x in seconds.
        idle(1000);
        XYSeries line = line();
        assertEquals("Temperature", line.getTitle());
        assertEquals(Color.parseColor("#D32F2F"), ((LineAndPointFormatter) plot.getRegistry().getSeriesAndFormatterList().get(0).getFormatter()).getLinePaint().getColor());
        assertEquals("°C", plot.getRangeTitle().getText());
        assertEquals(21, line.getY(0).intValue());
        assertEquals(0.05, line.getX(1).doubleValue() - line.getX(0).doubleValue(), 0.005);
        // After 12 s the 10 s window is full. The newest point, 25, sits at x 10 and the oldest
        // just left of 0, so the line has scrolled.
        device.set(0x20, 25);
        idle(12000);
        assertEquals(25, line.getY(line.size() - 1).intValue());
        assertEquals(10, line.getX(line.size() - 1).doubleValue(), 0.06);
        assertEquals(0, line.getX(0).doubleValue(), 0.06);
        assertTrue(line.getX(0).doubleValue() < 0);
    }

    @Test
    public void controlButtonPausesAndResumes() {
        openLive();
        // A click pauses: no point is added in 1 s and the icon turns to play. A second click
        // resumes and adds more than ten points in 1 s.
        button(R.id.item_graph_control).performClick();
        int size = line().size();
        idle(1000);
        assertEquals(size, line().size());
        assertEquals(R.drawable.ic_play_solid, shadowOf(button(R.id.item_graph_control).getDrawable()).getCreatedFromResId());
        button(R.id.item_graph_control).performClick();
        idle(1000);
        assertTrue(line().size() > size + 10);
        assertEquals(R.drawable.ic_pause_solid, shadowOf(button(R.id.item_graph_control).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deleteButtonClearsTheLines() {
        openLive();
        idle(1000);
        assertTrue(line().size() > 10);
        // Delete empties the line at once, and the next points start again at x 0.
        button(R.id.item_graph_delete).performClick();
        assertEquals(0, line().size());
        idle(1000);
        assertEquals(0, line().getX(0).doubleValue(), 0);
    }

    @Test
    public void fullScreenPlotsTheSameValuesWithVerticalPanAndCompressGoesBack() {
        openLive();
        // Full screen opens GraphFullScreenFragment with the same points and the compress icon.
        button(R.id.item_graph_fullscreen).performClick();
        idle(1000);
        assertTrue(String.valueOf(shown()), shown() instanceof GraphFullScreenFragment);
        plot = activity.findViewById(R.id.item_graph_plot);
        assertTrue(line().size() > 10);
        assertEquals(21, line().getY(line().size() - 1).intValue());
        assertEquals(R.drawable.ic_compress_solid, shadowOf(button(R.id.item_graph_fullscreen).getDrawable()).getCreatedFromResId());
        Canvas canvas = new Canvas(Bitmap.createBitmap(plot.getWidth(), plot.getHeight(), Bitmap.Config.ARGB_8888));
        plot.draw(canvas);
        // Two fingers spread vertically halve the range -20..80, then one finger drags it; the screen draws in between.
        touch(MotionEvent.ACTION_DOWN, 100, 150);
        // The two pointers start 100 px apart vertically and end 200 px apart, which halves the
        // range of 100 to 50.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 150, 200, 250);
        touch(MotionEvent.ACTION_MOVE, 100, 100, 200, 300);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 300);
        touch(MotionEvent.ACTION_UP, 100, 100);
        plot.draw(canvas);
        // One finger moves 100 px down and 50 px across. Only y pans, so the max x stays 10 while
        // the min y ends above 5.
        touch(MotionEvent.ACTION_DOWN, 100, 150);
        touch(MotionEvent.ACTION_MOVE, 150, 250);
        touch(MotionEvent.ACTION_UP, 150, 250);
        plot.draw(canvas);
        assertEquals(50, plot.getBounds().getMaxY().doubleValue() - plot.getBounds().getMinY().doubleValue(), 0.001);
        assertTrue(plot.getBounds().getMinY().doubleValue() > 5);
        assertEquals(10, plot.getBounds().getMaxX().doubleValue(), 0);
        // Compress returns to SubScreenFragment, where the line keeps growing.
        button(R.id.item_graph_fullscreen).performClick();
        idle(500);
        assertTrue(String.valueOf(shown()), shown() instanceof SubScreenFragment);
        plot = activity.findViewById(R.id.item_graph_plot);
        idle(1000);
        assertTrue(line().size() > 10);
    }

    @Test
    public void fullScreenGraphStopsListeningWhenItsViewGoes() {
        openLive();
        button(R.id.item_graph_fullscreen).performClick();
        idle(1000);
        // After a drop and a reconnect, the full-screen holder is no longer in the set held by
        // valueStore.element.
        GraphItemHolder graph = ((GraphFullScreenFragment) shown()).graphContainer;
        device.dropLink();
        idle(100);
        device.restoreLink();
        idle(5000);
        assertFalse(((Set<?>) service.valueStore.element).contains(graph));
    }
}
