/*
 * Feeds a RecyclerView two fixed rows: a weight line chart at position 0 and a weight summary at
 * position 1. Creating a row stores its view holder in chartHolder or summaryHolder. Binding a row
 * asks the host fragment's presenter to show the chart for the selected date or to show the
 * summary; binding the chart row first applies the chart's fixed styling. updateChartData takes
 * entries and an x range, sorts the entries, fits the y axis around the goal limit line and
 * animates a styled line data set into the chart. The host must be a WeightChartFragment, since
 * binding casts it.
 */
package com.cyvavel.caloriecounter.ui.date.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.github.mikephil.charting.utils.Utils;
import com.cyvavel.caloriecounter.R;
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException;

import java.util.ArrayList;
import java.util.Collections;

import app.util.AppUtils;
import app.weight.WeightMarkerView;
import weight.WeightChartView;
import androidx.core.content.ContextCompat;

public final class WeightChartAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements WeightChartView {

    /**
     * Used for the marker view, strings, colors and drawables; rows are inflated with the parent's
     * context instead.
     */
    public final Context context;
    public final ChartHost host;

    /**
     * Null until the chart row is created; updateChartData does nothing while it is null. Holds
     * the most recently created chart holder.
     */
    public ChartViewHolder chartHolder;
    public SummaryViewHolder summaryHolder;

    public WeightChartAdapter(Context context, ChartHost host) {
        this.context = context;
        this.host = host;
    }

    @Override
    public final int getItemCount() {
        // Always exactly two rows, the chart and the summary.
        return 2;
    }

    @Override
    public final int getItemViewType(int i) {
        // Even positions map to type 0 and odd ones to type 2, e.g. position 1 gives (1 % 2) * 2 =
        // 2, the summary row.
        return (i % 2) * 2;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any view type other than 0 or 2 throws ProgrammerMistakeException.
        switch (holder.getItemViewType()) {
            case 0:
                LineChart chart = ((ChartViewHolder) holder).chart;
                // Fixed chart styling is applied on each bind: no grid background, description or
                // vertical grid lines, a marker view for touched points, and scrolling and scaling
                // turned off.
                chart.setDrawGridBackground(false);
                chart.getDescription().setEnabled(false);
                float f = 1.0F;
                // Adds an extra offset of 1 on the left, top, right and bottom of the chart.
                chart.setExtraOffsets(1.0F, f, f, f);
                XAxis xAxis = chart.getXAxis();
                xAxis.setDrawGridLines(false);
                WeightMarkerView weightMarkerView = new WeightMarkerView(context);
                weightMarkerView.setChartView(chart);
                chart.setMarker(weightMarkerView);
                chart.disableScroll();
                chart.setScaleEnabled(false);
                chart.setNoDataText(context.getResources().getString(R.string.no_weight_data));
                // The cast requires the host passed to the constructor to be a
                // WeightChartFragment; any other ChartHost throws ClassCastException here.
                WeightChartFragment host = (WeightChartFragment) this.host;
                host.presenter.showChart(host.getSelectedDate());
                return;
            case 2:
                WeightChartFragment host2 = (WeightChartFragment) this.host;
                host2.presenter.showSummary();
                return;
            default:
                throw new ProgrammerMistakeException("Trying to create unknown view", 0);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                // attachToRoot is false because the RecyclerView attaches row views itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weight_line_chart, parent, false);
                //noinspection UnnecessaryLocalVariable
                ChartViewHolder holder = chartHolder = new ChartViewHolder(view);
                return holder;
            }
            case 2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weight_stats, parent, false);
                //noinspection UnnecessaryLocalVariable
                SummaryViewHolder holder = summaryHolder = new SummaryViewHolder(view);
                return holder;
            }
            default:
                throw new ProgrammerMistakeException("Trying to create unknown view", 0);
        }

    }

    /**
     * Draws the given weight entries; startValue and endValue bound the x axis. A left-axis limit
     * line must already exist, since its first limit is read as the goal weight.
     */
    public final void updateChartData
            (ArrayList<Entry> arrayList, float startValue, float endValue) {

        ChartViewHolder holder = chartHolder;
        if (holder == null)
            return;
        // Sorted ascending by x in place, so the caller's list is reordered too.
        Collections.sort(arrayList, new EntryXComparator());
        LineChart chart = holder.chart;

        XAxis xAxis = chart.getXAxis();
        xAxis.setAxisMinimum(startValue);
        xAxis.setAxisMaximum(endValue);

        YAxis leftAxis = chart.getAxis(YAxis.AxisDependency.LEFT);

        // get(0) throws if the left axis has no limit line yet.
        float goalWeight = chart.getAxisLeft().getLimitLines().get(0).getLimit();
        // With no entries the y axis spans 10 either side of the goal, e.g. goal 70 gives 60 to
        // 80.
        if (arrayList.isEmpty()) {
            leftAxis.setAxisMaximum(AppUtils.roundToInt(10.0F + goalWeight));
        } else {
            // Starts at 0, so with positive weights this ends at the largest y value.
            float weightMax = 0.0F;
            for (Entry entry : arrayList)
                //noinspection SuspiciousNameCombination
                weightMax = Math.max(entry.getY(), weightMax);

            // Top is 5 above whichever is higher, the largest weight or the goal, e.g. max 72 with
            // goal 70 gives 77, and max 68 with goal 70 gives 75.
            leftAxis.setAxisMaximum
                    (AppUtils
                            .roundToInt
                                    ((weightMax < goalWeight) ? 5.0F + goalWeight : 5.0F + weightMax));
        }

        if (arrayList.isEmpty())
            leftAxis.setAxisMinimum(AppUtils.roundToInt(-10.0F + goalWeight));
        else {
            // Starts at the first entry's y, so the loop finds the true smallest value.
            float weightMin = arrayList.get(0).getY();
            for (Entry entry : arrayList)
                //noinspection SuspiciousNameCombination
                weightMin = Math.min(entry.getY(), weightMin);
            // Bottom is 5 below whichever is lower, e.g. min 66 with goal 70 gives 61, and min 72
            // with goal 70 gives 65.
            if (weightMin > goalWeight) {
                leftAxis.setAxisMinimum(AppUtils.roundToInt(-5.0F + goalWeight));
            } else {
                leftAxis.setAxisMinimum(AppUtils.roundToInt(-5.0F + weightMin));
            }
        }

        // The mass hint string is the data set's label in the legend.
        LineDataSet dataSet = new LineDataSet(arrayList, context.getResources().getString(R.string.hint_mass));
        dataSet.setLineWidth(1.0F);
        dataSet.setCircleRadius(3.0F);
        dataSet.setDrawCircleHole(true);
        dataSet.setDrawIcons(false);
        dataSet.setDrawValues(false);

        dataSet.setValueTextColor(AppUtils.resolveColorByName(context, "resolving textColorPrimary", android.R.attr.textColorPrimary));
        // Draws a smoothed curve through the points instead of straight segments.
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);


        // On API 18 and above the area under the line is filled with the fade_blue drawable; below
        // that only a black fill color is set.
        if (Utils.getSDKInt() >= 18) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.fade_blue);
            dataSet.setDrawFilled(true);
            dataSet.setFillDrawable(drawable);
        } else {
            dataSet.setFillColor(Color.BLACK);
        }
        LineData lineData = new LineData(dataSet);

        // The one-second y animation is started before setData; invalidate then redraws the chart
        // with the new data.
        chart.animateY(1000);
        chart.setData(lineData);
        chart.invalidate();

        // Legend and axis text follow the theme's textColorPrimary, resolved again after the data
        // is set.
        int textColorPrimary = AppUtils.resolveColorByName(context, "resolving textColorPrimary", android.R.attr.textColorPrimary);
        Legend legend = chart.getLegend();

        legend.setTextColor(textColorPrimary);
        XAxis xAxis2 = chart.getXAxis();

        xAxis2.setTextColor(textColorPrimary);
        YAxis leftAxis2 = chart.getAxisLeft();

        leftAxis2.setTextColor(textColorPrimary);
    }

    /**
     * Has no members; the adapter only uses it as a type for the host and casts it to
     * WeightChartFragment.
     */
    public interface ChartHost {}

    /**
     * Holds the chart and two labels from the weight_line_chart layout.
     */
    public final class ChartViewHolder extends RecyclerView.ViewHolder {

        public final LineChart chart;
        public final TextView firstLabel;
        public final TextView secondLabel;

        public ChartViewHolder(View view) {
            super(view);
            chart = view.findViewById(R.id.main_weight_chart);
            firstLabel = view.findViewById(R.id.first_label);
            secondLabel = view.findViewById(R.id.second_label);
        }
    }

    /**
     * Holds the summary texts: firstValue is the current weight view, secondValue the start and
     * thirdValue the goal.
     */
    public final static class SummaryViewHolder extends RecyclerView.ViewHolder {

        public final TextView firstValue;
        public final TextView secondValue;
        public final TextView thirdValue;

        public SummaryViewHolder(View view) {
            super(view);
            firstValue = view.findViewById(R.id.weight_stats_current);
            secondValue = view.findViewById(R.id.weight_stats_start);
            thirdValue = view.findViewById(R.id.weight_stats_goal);
        }
    }
}
