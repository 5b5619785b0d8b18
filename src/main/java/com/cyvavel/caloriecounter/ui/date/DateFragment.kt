/*
 * Base fragment for screens tied to a chosen day. It adds a menu with a today item and a
 * calendar-picker item, and connects the DateHeaderView in onStart. It exposes the date shown in
 * the header. The menu callbacks are final; subclasses react to date changes through
 * onDateSelected.
 */
package com.cyvavel.caloriecounter.ui.date

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.common.DatePickerFragment
import com.cyvavel.caloriecounter.ui.AnalyticsFragment
import util.either.DateSelectionTracker
import org.joda.time.DateTime
import app.util.AppUtils
import app.callbacks3.CallbackAdapter

abstract class DateFragment : AnalyticsFragment() {

    /**
     * Assigned only in onCreateOptionsMenu; updateTodayMenuItem dereferences it with !!, so that
     * method must not run before the menu is created.
     */
    private var todayMenuItem: MenuItem? = null
    /**
     * An injected tracker is kept; otherwise onCreate fetches the application's tracker.
     */
    var dateProvider: DateSelectionTracker? = null
    private var dateHeaderView: DateHeaderView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, none of the options-menu callbacks below are invoked for this
        // fragment.
        setHasOptionsMenu(true)

        if (dateProvider == null) {
            dateProvider = CalorieApplication.getInstance(activity).getDateSelectionTracker()
        }
    }

    final override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.date_header_menu, menu)
        todayMenuItem = menu.findItem(R.id.today)
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.today) {
            goToToday()
            true
        } else if (item.itemId == R.id.calendarPicker) {
            showCalendarPicker()
            true
        } else false
    }

    final override fun onPrepareOptionsMenu(menu: Menu) {
        // Uses the tracker's current date, not the header's selectedDate, to decide the today
        // item's visibility.
        updateTodayMenuItem(DateSelectionTracker.currentDate())
    }

    override fun onStart() {
        super.onStart()
        AppUtils.setActivityTitle(requireActivity(), R.string.calorie_counter)
        // Looked up again on every start, and requireView throws if the view hierarchy does not
        // exist yet.
        dateHeaderView = requireView().findViewById(R.id.dateHeaderView)
        dateHeaderView!!
            .setOnDateChangeListener(CallbackAdapter(this, 0))
    }

    abstract fun onDateSelected(dateTime: DateTime)

    /**
     * Before onStart has found the header, this falls back to the tracker's current date; once the
     * header exists, its displayDate must be non-null.
     */
    val selectedDate: DateTime
        get() {
            val date: DateTime
            val headerView = dateHeaderView
            if (headerView != null) {
                date = headerView.displayDate!!
            } else {
                date = DateSelectionTracker.currentDate()
            }
            return date
        }

    /** Lets the user pick any day in a date picker; the header then jumps to it. */
    private fun showCalendarPicker() {
        val picker = DatePickerFragment()
        picker.date = selectedDate.toLocalDate()
        // The picked LocalDate becomes midnight of that day; if the header is not there yet, the
        // pick is dropped.
        picker.listener = DatePickerFragment.DatePickedListener { date -> dateHeaderView?.showDate(date.toDateTimeAtStartOfDay()) }
        picker.show(parentFragmentManager, "calendarPicker")
    }

    open fun goToToday() {
        val headerView = dateHeaderView
        // Throws if called before onStart has set the header.
        headerView!!.resetToToday()
    }


    fun updateTodayMenuItem(selectedDate: DateTime) {
        // Throws NullPointerException if no tracker was set in onCreate or injected.
        dateProvider!!
        // Both dates are cut to the start of their day, so only the day counts: today at 14:30 and
        // today at 09:00 both become midnight, compare equal, and hide the item.
        val today = DateTime().withTimeAtStartOfDay()
        var selectedDateWithTime = selectedDate
        selectedDateWithTime = selectedDateWithTime.withTimeAtStartOfDay()
        val isCurrentDateSelected = (today == selectedDateWithTime)
        val todayItem = todayMenuItem
        // The item is shown only while a day other than today is displayed
        todayItem!!.isVisible = isCurrentDateSelected.not()
    }
}
