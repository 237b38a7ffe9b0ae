/*
 * Plots live register values as scrolling line series over a time window measured in seconds. bind
 * checks the item content, reads the window length from preferences and lays out the plot. It then
 * sets fixed or auto-growing range bounds, creates one series per register and starts polling on
 * the main looper. refreshTask asks for a fresh read of each register that has no read pending,
 * and each value that comes back reaches onValue, which appends or scrolls the matching series and
 * redraws. Only a value for the first register schedules the next refreshTask, so polling goes on
 * only while that register keeps answering.
 */
package app.screens2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.device.DataValue;
import app.layout.bind.ItemGraphBinding;
import app.util.ViewUtils;

import ch.brimetra.connect.R;
import ch.brimetra.connect.communication.CommunicationService;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContent;
import ch.brimetra.connect.gsonentities.screens.ScreenItemContentGraphSeries;

import com.androidplot.ui.Anchor;
import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.HorizontalPositioning;
import com.androidplot.ui.Size;
import com.androidplot.ui.SizeMode;
import com.androidplot.ui.TableOrder;
import com.androidplot.ui.VerticalPositioning;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;

import java.util.Map;

public final class GraphItemHolder extends ScreenItemHolder {

    public final ItemGraphBinding binding;
    public Handler handler;
    /**
     * Width of the visible x axis in seconds; it also sets the poll interval.
     */
    public int timeWindowSeconds;
    /**
     * One two-hundredth of the window, in milliseconds: a 10 s window gives 50 ms, and a window of
     * 0 gives 0, which posts the task at once.
     */
    public int refreshIntervalMs;
    public boolean active;
    /**
     * Set by bind when the content has no limit pair; only then does updateRangeBounds widen the y
     * axis.
     */
    public boolean autoRange;

    /**
     * Register names in content order; index 0 drives the refresh cycle.
     */
    public String[] regNames;

    /**
     * Wall-clock time of the last sample for each series, indexed like seriesArray. The gap to it
     * becomes the x step of the next sample.
     */
    public long[] lastUpdateTimes;

    public SimpleXYSeries[] seriesArray;

    public GraphItemHolder(View itemView) {
        super(itemView);
        binding = bind(itemView);

        timeWindowSeconds = 10;
        refreshIntervalMs = 1000 * timeWindowSeconds / 200;
        active = true;
        autoRange = false;
    }

    private ItemGraphBinding bind(View itemView) {
        return ItemGraphBinding.bind(itemView);
    }

    @Override
    public final void onValue(String address, DataValue value) {
        if(!active) {
            return;
        }
        if(content == null) {
            return;
        }
        if(content.getRegs() == null) {
            return;
        }
        if(!content.getRegs().contains(address)) {
            return;
        }
        // Series are matched to registers by position, so the register order in content is also
        // the series order.
        int idx = content.getRegs().indexOf(address);
        if(idx >= seriesArray.length) {
            return;
        }
        int elementCount = seriesArray[idx].size();
        long now = System.currentTimeMillis();
        float sample = Float.parseFloat(value.format("0.0"));
        if(elementCount == 0) {
            seriesArray[idx].addLast(0, sample);
        } else {
            // Each later sample moves forward by the seconds since this series last updated. Once
            // the last point lies past the window, every point shifts left by that step and the
            // new sample takes the old last x. Example: window 10, last x 10.2, step 0.5. The
            // points move 0.5 left, the old last point now sits at 9.7 and the new one goes at
            // 10.2.
            float plotX = (now - lastUpdateTimes[idx]) / 1000f;
            float maxX = seriesArray[idx].getX(elementCount - 1).floatValue();
            if (maxX > timeWindowSeconds) {
                int leftOfZero = 0;
                for (int i = 0; i < seriesArray[idx].size(); i++) {
                    float x = seriesArray[idx].getX(i).floatValue();
                    x -= plotX;
                    seriesArray[idx].setX(x, i);
                    if (x < 0) {
                        leftOfZero += 1;
                    }
                }
                // Of the points pushed below 0, all but the newest are dropped, so the line still
                // reaches the left edge. A single negative point is kept.
                if (leftOfZero > 1) {
                    for (int i = 0; i < leftOfZero - 1; i++) {
                        seriesArray[idx].removeFirst();
                    }
                }
                seriesArray[idx].addLast(maxX, sample);
            } else {
                seriesArray[idx].addLast(maxX + plotX, sample);
            }
        }
        updateRangeBounds(sample);
        ((XYPlot) binding.plot).redraw();
        lastUpdateTimes[idx] = now;
        if(address.equals(regNames[0])) {
            scheduleRefresh();
        }
    }

    @Override
    public final boolean bind(CommunicationService service, ScreenItemContent content) {
        // Binding fails if the base bind fails, if the graph settings or series are missing, if no
        // register is listed, or if the register and series counts differ.
        if(!super.bind(service, content)) {
            return false;
        }
        // Check graph settings
        if(this.content.getGraph() == null) {
            return false;
        }

        // Check series
        if(this.content.getGraph().getSeries() == null) {
            return false;
        }

        // Check register count
        if (this.content.getRegs() == null || this.content.getRegs().size() == 0) {
            return false;
        }

        // Check series count
        if (this.content.getRegs().size() != this.content.getGraph().getSeries().size()) {
            return false;
        }

        regNames = this.content.getRegs().toArray(new String[0]);
        Context context = itemView.getContext();
        // The window length comes from a string preference with default "10"; Integer.parseInt
        // throws on a non-numeric setting.
        timeWindowSeconds = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_key_graph_time), "10"));
        refreshIntervalMs = 1000 * timeWindowSeconds / 200;

        // Configure domain
        ((XYPlot) binding.plot).setDomainBoundaries(0, timeWindowSeconds, BoundaryMode.FIXED);
        ((XYPlot) binding.plot).getDomainTitle().position(0.3f, HorizontalPositioning.RELATIVE_TO_LEFT, 50*(this.content.getRegs().size()-1), VerticalPositioning.ABSOLUTE_FROM_BOTTOM, Anchor.RIGHT_BOTTOM);
        ((XYPlot) binding.plot).getLegend().setSize(new Size(50*this.content.getRegs().size(), SizeMode.ABSOLUTE, 400, SizeMode.ABSOLUTE));
        ((XYPlot) binding.plot).getLegend().setTableModel(new DynamicTableModel(1, this.content.getRegs().size(), TableOrder.COLUMN_MAJOR));
        ((XYPlot) binding.plot).getLegend().position(0, HorizontalPositioning.RELATIVE_TO_RIGHT, 0, VerticalPositioning.ABSOLUTE_FROM_BOTTOM, Anchor.RIGHT_BOTTOM);
        ((XYPlot) binding.plot).getLegend().setDrawIconBackgroundEnabled(false);
        ((XYPlot) binding.plot).getGraph().position(0, HorizontalPositioning.RELATIVE_TO_RIGHT, 0, VerticalPositioning.RELATIVE_TO_TOP, Anchor.RIGHT_TOP);
        ((XYPlot) binding.plot).getGraph().setSize(new Size(50*this.content.getRegs().size(), SizeMode.FILL, PixelUtils.dpToPix(14), SizeMode.FILL));
        ((XYPlot) binding.plot).getGraph().setPaddingLeft(PixelUtils.dpToPix(12));
        ((XYPlot) binding.plot).getOuterLimits().setMinX(0);
        ((XYPlot) binding.plot).getOuterLimits().setMaxX(timeWindowSeconds);

        // The unit is first tried as a register name. If that register has a value, its localized
        // text is shown in brackets; otherwise the unit string itself becomes the label.
        if (this.content.getGraph().getUnit() != null) {
            DataValue unit = readValue(this.content.getGraph().getUnit());
            if (unit == null) {
                ((XYPlot) binding.plot).setRangeLabel(this.content.getGraph().getUnit());
            } else {
                ((XYPlot) binding.plot).setRangeLabel("[" + ViewUtils.localize(context, unit.toString()) + "]");
            }
        }

        // Each limit entry is either a register name, whose current value is used, or a literal
        // number that is parsed directly. The bounds are then rounded outward with floor and ceil.
        if (this.content.getGraph().getLimit() != null) {
            DataValue minLimit = this.service.getValue(this.content.getGraph().getLimit()[0]);
            double min = Math.floor(Float.parseFloat(minLimit != null ? minLimit.format("0") : this.content.getGraph().getLimit()[0]));
            DataValue maxLimit = this.service.getValue(this.content.getGraph().getLimit()[1]);
            double max = Math.ceil(Float.parseFloat(maxLimit != null ? maxLimit.format("100") : this.content.getGraph().getLimit()[1]));
            ((XYPlot) binding.plot).setRangeBoundaries(min, max, BoundaryMode.FIXED);
            // Left padding grows with the digit count of the upper bound. A max of 1000 has 4
            // digits, giving the axis font size times 4/3, and that padding is used only if it
            // exceeds the 12 dp default.
            float digits = String.valueOf((long) max).length();
            float offset = context.getResources().getDimension(R.dimen.graph_axis_font_size) * digits / 3;
            if (offset > PixelUtils.dpToPix(12)) {
                ((XYPlot) binding.plot).getGraph().setPaddingLeft(offset);
            }
            ((XYPlot) binding.plot).getOuterLimits().setMinY(min);
            ((XYPlot) binding.plot).getOuterLimits().setMaxY(max);
        } else {
            // The range starts at min 10000000 and max 1, so any first value between those two is
            // above the max and below the min, and both bounds move to it. The current register
            // values seed the range before any sample is plotted.
            autoRange = true;
            ((XYPlot) binding.plot).setRangeBoundaries(10000000, 1, BoundaryMode.FIXED);
            for(String regName : this.content.getRegs()) {
                DataValue value = readValue(regName);
                if(value == null) {
                    continue;
                }
                float x = Float.parseFloat(value.format("0.0"));
                updateRangeBounds(x);
            }
        }

        // A null series entry makes the bind fail. Each series gets its localized name and a line
        // colour from Color.parseColor, which throws on an unrecognised colour string.
        seriesArray = new SimpleXYSeries[this.content.getGraph().getSeries().size()];
        for(int i = 0; i < seriesArray.length; i++) {
            ScreenItemContentGraphSeries series = this.content.getGraph().getSeries().get(i);
            if(series == null) {
                return false;
            }
            seriesArray[i] = new SimpleXYSeries(ViewUtils.localize(context, series.getName()));
            ((XYPlot) binding.plot).addSeries(seriesArray[i], new LineAndPointFormatter(Color.parseColor(series.getColor()), null, null, null));
        }
        // Zero start times do no harm, because the first sample of each series ignores the time
        // gap.
        lastUpdateTimes = new long[seriesArray.length];

        binding.controlButton.setOnClickListener(new ClickListener(this, 0));
        binding.deleteButton.setOnClickListener(new ClickDispatcher(0, this));
        binding.fullscreenButton.setOnClickListener(new ClickListener(this, 1));

        // refreshTask runs on the main thread, and the first poll comes one refresh interval after
        // binding.
        handler = new Handler(Looper.getMainLooper());
        scheduleRefresh();

        return true;
    }

    /**
     * A register with an outstanding read gets no second request. Every other register has its
     * stored value dropped and is read again.
     */
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            synchronized (this) {
                if(service == null) {
                    return;
                }
                if(regNames == null) {
                    return;
                }

                for(String regName : regNames) {
                    if(service.getPendingRegisterNames().contains(regName)) {
                        continue;
                    }
                    // Drop the stored value before reading the register again
                    if (regName != null) {
                        ((Map) service.valueStore.root).remove(regName);
                    }
                    service.readRegister(null, regName);
                }
            }
        }
    };

    /**
     * Only in autoRange mode, and the range only ever widens. It adds 20 % headroom: a value of 50
     * above the maximum sets the upper bound to ceil(60) = 60. A value of 10 below the minimum
     * sets the lower bound to floor(8) = 8. A negative value takes the factors the other way round,
     * so -10 below the minimum sets it to floor(-12) = -12.
     */
    public final void updateRangeBounds(float value) {
        if(!autoRange) {
            return;
        }

        if (value > ((XYPlot) binding.plot).getBounds().getMaxY().floatValue()) {
            ((XYPlot) binding.plot).setRangeUpperBoundary(Math.ceil(value * (value < 0 ? 0.8F : 1.2F)), BoundaryMode.FIXED);
        }
        if (value < ((XYPlot) binding.plot).getBounds().getMinY().floatValue()) {
            ((XYPlot) binding.plot).setRangeLowerBoundary(Math.floor(value * (value < 0 ? 1.2F : 0.8F)), BoundaryMode.FIXED);
        }
    }

    public final void scheduleRefresh() {
        if(refreshIntervalMs == 0) {
            handler.post(refreshTask);
        } else {
            handler.postDelayed(refreshTask, refreshIntervalMs);
        }
    }

}
