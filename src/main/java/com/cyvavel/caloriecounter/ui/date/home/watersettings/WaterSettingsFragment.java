/*
 * Lets the user choose a default drink size from three picker views. A NutrientDrillViewModel
 * built from the app's date tracker and water repository holds the chosen size in its result
 * LiveData, which a WaterSettingsObserver watches. onStart loads the saved default size into
 * result. Each picker click saves its size to the repository with the current date and then sets
 * the same size on result.
 */
package com.cyvavel.caloriecounter.ui.date.home.watersettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvavel.caloriecounter.CalorieApplication;
import com.cyvavel.caloriecounter.R;
import com.cyvavel.caloriecounter.core.persistance.sql.water.WaterIntakeRepository;
import com.cyvavel.caloriecounter.core.water.DrinkSize;
import com.cyvavel.caloriecounter.ui.AnalyticsFragment;
import com.cyvavel.caloriecounter.ui.date.home.drill.NutrientDrillViewModel;

import util.either.DateSelectionTracker;
import observer.WaterSettingsObserver;

import org.joda.time.DateTime;

public class WaterSettingsFragment extends AnalyticsFragment implements View.OnClickListener {
    public WaterDrinkPicker glassPicker, bottlePicker, waterGlassPicker;

    public NutrientDrillViewModel presenter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A presenter that is already set is kept, not rebuilt.
        if (presenter == null) {
            CalorieApplication app = CalorieApplication.getInstance(getContext());

            presenter = new NutrientDrillViewModel(app.getDateSelectionTracker(), app.getWaterRepository());
        }

        // The observer is bound to this fragment's lifecycle, so it gets values only while the
        // fragment is started and is removed on destroy.
        presenter.result.observe(this, new WaterSettingsObserver(this));
    }

    @Override
    public final void onStart() {
        super.onStart();
        getContext();
        // Each time the fragment starts, the stored default overwrites result; repository is cast
        // to WaterIntakeRepository, the type supplied by getWaterRepository.
        presenter.result.setValue(((WaterIntakeRepository) presenter.repository).getDefaultDrinkSize());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_water_settings, container, false);

        waterGlassPicker = view.findViewById(R.id.water_glass_picker);
        glassPicker = view.findViewById(R.id.glass_picker);
        bottlePicker = view.findViewById(R.id.bottle_picker);

        // The fragment handles clicks for all three pickers, and onClick tells them apart by view
        // id.
        waterGlassPicker.setOnClickListener(this);
        glassPicker.setOnClickListener(this);
        bottlePicker.setOnClickListener(this);

        return view;
    }

    @Override
    public final String getAnalyticsScreenName() {
        return "SCREEN_WATER_SETTINGS";
    }

    @Override
    public final void onClick(View v) {
        // Each branch saves the preference before setting result, so a later onStart reloads the
        // same size; clicks from any other id are ignored.
        if (v.getId() == R.id.glass_picker) {
            DrinkSize size = DrinkSize.GLASS;
            DateTime time = DateSelectionTracker.currentDate();
            ((WaterIntakeRepository) presenter.repository).saveDrinkSizePreference(time, size);
            presenter.result.setValue(size);
        } else if (v.getId() == R.id.bottle_picker) {
            DrinkSize size = DrinkSize.BOTTLE;
            DateTime time = DateSelectionTracker.currentDate();
            ((WaterIntakeRepository) presenter.repository).saveDrinkSizePreference(time, size);
            presenter.result.setValue(size);
        } else if (v.getId() == R.id.water_glass_picker) {
            DrinkSize size = DrinkSize.WATER_GLASS;
            DateTime time = DateSelectionTracker.currentDate();
            ((WaterIntakeRepository) presenter.repository).saveDrinkSizePreference(time, size);
            presenter.result.setValue(size);
        }
    }
}
