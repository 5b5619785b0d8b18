/*
 * A chart marker for a highlighted entry, labelled with the entry's x value and its y weight in
 * kilograms. refreshContent fills the label before the base class call, and getOffset places the
 * marker centred above the point.
 */
package app.weight;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.cyvavel.caloriecounter.R;

import java.util.Locale;

import app.common.CommonHelpers;

public final class WeightMarkerView extends MarkerView {

	public final TextView valueLabel;

	public WeightMarkerView(Context context) {
		super(context, R.layout.marker_weight_entry);
		this.valueLabel = findViewById(R.id.WeightMarkerView_Entry);
	}

	@Override public MPPointF getOffset() {
		// Half the width left and the full height up centre the marker above the point. The
		// integer halving drops half a pixel on odd widths.
		return new MPPointF(-(getWidth() / 2), -getHeight());
	}

	@Override public void refreshContent(Entry entry, Highlight highlight) {
		float x = entry.getX();
		float y = entry.getY();
		String weightUnit = getContext().getString(R.string.units_kg);
		double rounded = CommonHelpers.roundToTwoDecimals(y);
		// show only as many decimals as the rounded value needs
		double onePlaceDecimals = rounded * Math.pow(10, 1);
		double noPlaceDecimals = rounded * Math.pow(10, 0);
		// onePlaceResidual is the second decimal digit and noPlaceResidual the first: 72.25 gives
		// 5 and 2, 72.5 gives 0 and 5, and 72.0 gives 0 and 0.
		double onePlaceResidual = (onePlaceDecimals % 1) * 10;
		double noPlaceResidual = (noPlaceDecimals % 1) * 10;
		String weightText;
		// Picks two decimals when the second digit is set, one when only the first is, and none
		// otherwise. Locale.US keeps a point as the decimal separator, and x always prints with no
		// decimals.
		if ((int) onePlaceResidual == 0) {
			if ((int) noPlaceResidual == 0) {
				weightText = String.format(Locale.US, "%.0f - %.0f%s", x, rounded, weightUnit);
			} else {
				weightText = String.format(Locale.US, "%.0f - %.1f%s", x, rounded, weightUnit);
			}
		} else {
			weightText = String.format(Locale.US, "%.0f - %.2f%s", x, rounded, weightUnit);
		}
		valueLabel.setText(weightText);
		// The base call comes after setText so the marker is measured with the new label.
		super.refreshContent(entry, highlight);
	}
}
