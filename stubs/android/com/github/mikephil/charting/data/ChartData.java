// Stand-in for the unserved MPAndroidChart library (com.github.mikephil.charting); it keeps only the
// members this project calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/** The data sets of a chart; the value text settings apply to all of them. */
public abstract class ChartData<T extends DataSet<? extends Entry>> {

    private final List<T> dataSets;

    protected ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets)
            count += set.getEntryCount();
        return count;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        for (T set : dataSets)
            set.setValueFormatter(formatter);
    }

    public void setValueTextSize(float sizeDp) {
        for (T set : dataSets)
            set.setValueTextSize(sizeDp);
    }

    public void setValueTextColor(int color) {
        for (T set : dataSets)
            set.setValueTextColor(color);
    }
}
