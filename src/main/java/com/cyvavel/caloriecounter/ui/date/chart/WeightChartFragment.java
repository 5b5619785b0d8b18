/*
 * Screen that shows weight history in a RecyclerView backed by WeightChartAdapter, with a button
 * that opens AddWeightActivity. onCreate builds the adapter and a WeightChartPresenter from the
 * application's weight and profile repositories, and onCreateView attaches that adapter to the
 * list. Each resume marks the chart drawer item and asks the presenter for the chart and the
 * summary. Choosing a date loads that month's entries from the presenter and passes them, with the
 * month's day range, to the adapter. On destroy the chart's data is cleared.
 */
package com.cyvavel.caloriecounter.ui.date.chart;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.profile.DateSource;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.cyvavel.caloriecounter.CalorieApplication;
import com.cyvavel.caloriecounter.R;
import com.cyvavel.caloriecounter.core.persistance.sql.weight.PersistentWeightRepository;
import com.cyvavel.caloriecounter.ui.date.DateDrawerFragment;

import java.util.ArrayList;

import app.weight.WeightChartPresenter;

import org.joda.time.DateTime;

import decoration.ListDecoration;

public class WeightChartFragment
        extends DateDrawerFragment
        implements WeightChartAdapter.ChartHost {

    /**
     * Created in onCreate only while null, so an existing presenter and adapter are kept.
     */
    public WeightChartPresenter presenter;
    public WeightChartAdapter adapter;

    @Override
    public final void onDateSelected(DateTime dateTime) {
        WeightChartPresenter presenter = this.presenter;
        presenter.getClass();
        // Both values come from the month containing dateTime, e.g. a 30-day month gives an x axis
        // from 1 to 30.
        int minMonthDay = dateTime.dayOfMonth().getMinimumValue();
        int maxMonthDay = dateTime.dayOfMonth().getMaximumValue();

        // presenter.view is the adapter given to the presenter in onCreate, so the cast below
        // holds.
        ArrayList<Entry> weightEntries = presenter.getMonthEntries(dateTime);
        ((WeightChartAdapter) presenter.view).updateChartData(weightEntries, minMonthDay, maxMonthDay);
    }

    @Override
    public final String getAnalyticsScreenName() {
        return "SCREEN_WEIGHT_HISTORY";
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (presenter == null) {
            CalorieApplication app = CalorieApplication.getInstance(getActivity());
            PersistentWeightRepository weightRepository = app.getWeightRepository();
            DateSource dateSource = app.getProfileRepository();
            // The adapter is created first because the presenter takes it as its view.
            adapter = new WeightChartAdapter(getContext(), this);
            presenter = new WeightChartPresenter(adapter, dateSource, weightRepository);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View root = layoutInflater.inflate(R.layout.fragment_weight_chart, container, false);

        RecyclerView recyclerView = root.findViewById(R.id.weight_recycler);
        recyclerView.setHasFixedSize(true);
        getActivity();
        // Orientation 1 is vertical, not reversed, starting at the chart row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        recyclerView.scrollToPosition(0);

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ListDecoration());
        return root;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The chart holder may be null if the chart row was never created, so both checks are
        // needed before clearing.
        WeightChartAdapter.ChartViewHolder chartHolder = ((WeightChartAdapter) presenter.view).chartHolder;
        if (chartHolder != null) {
            Chart chart = chartHolder.chart;
            if (chart != null) {
                chart.clear();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        getDrawerView().checkNavigationItem(R.id.nav_chart);
        // Runs on every resume, including after AddWeightActivity closes, so both rows are asked
        // for again.
        presenter.showChart(getSelectedDate());
        presenter.showSummary();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The add button opens AddWeightActivity from this fragment's activity.
        view.findViewById(R.id.add_weight).setOnClickListener(v -> startActivity(new Intent(getActivity(), AddWeightActivity.class)));
    }
}
