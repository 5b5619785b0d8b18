/*
 * Chooses the warning shown when a weight is entered for a day. It compares the day with the
 * current time from profile and, for past days, with the stored record. Every branch casts view to
 * AddWeightFragment, so it must be one, and writes into its warningText directly. The checks run
 * in order: future, then today, then an existing record.
 */
package app.weight;

import com.cyvavel.caloriecounter.R;
import android.view.View;

import com.google.common.base.Optional;
import com.cyvavel.caloriecounter.core.persistance.sql.weight.PersistentWeightRepository;
import com.cyvavel.caloriecounter.core.persistance.sql.weight.WeightRecord;
import com.cyvavel.caloriecounter.core.persistance.sql.weight.WeightRepository;
import com.cyvavel.caloriecounter.ui.date.chart.AddWeightFragment;

import java.util.Locale;

import androidx.core.content.ContextCompat;
import util.either.DateSelectionTracker;
import app.util.AppUtils;

import org.joda.time.DateTime;

public final class WeightHeaderPresenter {

	public final WeightView view;

	public final AppUtils profile;

	public final WeightRepository weightRepository;

	public final DateSelectionTracker dateFormatter;

	/**
	 * Takes the persistent repository but keeps it only as the WeightRepository interface.
	 */
	public WeightHeaderPresenter(WeightView view, AppUtils profile, PersistentWeightRepository weightRepository,
			DateSelectionTracker dateFormatter) {
		this.view = view;
		this.profile = profile;
		this.weightRepository = weightRepository;
		this.dateFormatter = dateFormatter;
	}

	public void updateForDate(DateTime day) {
		// isAfter compares exact instants, so a later time on the current day is also treated as
		// future.
		if (day.isAfter(profile.currentDateTime())) {
			((AddWeightFragment) view).onFutureDate();
		} else if (profile.currentDateTime().withTimeAtStartOfDay().isEqual(day.withTimeAtStartOfDay())) {
			AddWeightFragment fragment = (AddWeightFragment) view;
			fragment.warningText.setVisibility(View.VISIBLE);
			fragment.warningText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.weightWarning));
			fragment.warningText.setText(fragment.getString(R.string.add_weight_today));
		} else {
			Optional<WeightRecord> existingOpt = weightRepository.getWeightOnDay(day);
			// With no record, the text is hidden as INVISIBLE, which keeps its layout space.
			if (existingOpt.isPresent()) {
				WeightRecord existing = existingOpt.get();
				AddWeightFragment fragment = (AddWeightFragment) view;
				fragment.warningText.setVisibility(View.VISIBLE);
				fragment.warningText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.weightWarning));
				// The string resource takes two arguments: the stored weight and the record's date
				// formatted by the fragment's dateFormat.
				String format = fragment.getString(R.string.add_weight_day_taken);
				fragment.warningText.setText(String.format(Locale.getDefault(), format, existing.weight,
						fragment.dateFormat.format(existing.date.toDate())));
			} else {
				((AddWeightFragment) view).warningText.setVisibility(View.INVISIBLE);
			}
		}
	}
}
