/*
 * Shows a platform date picker dialog opened at date, or today when it is null, and hands the
 * chosen day to listener as a Joda LocalDate.
 */
package com.cyvavel.caloriecounter.ui.common

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import org.joda.time.LocalDate

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

  var date: LocalDate? = null
  var listener: DatePickedListener? = null

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val calendar = Calendar.getInstance()
    date?.let { calendar.time = it.toDate() }
    val year = calendar.get(Calendar.YEAR)
    // Calendar months are zero-based, matching what DatePickerDialog expects, so the fields pass
    // through unchanged.
    val month = calendar.get(Calendar.MONTH)
    val day = calendar.get(Calendar.DAY_OF_MONTH)

    return DatePickerDialog(requireContext(), this, year, month, day)
  }

  override fun onDateSet(
    view: DatePicker,
    y: Int,
    m: Int,
    d: Int,
  ) {
    // Without a listener the pick is ignored; otherwise the Calendar keeps the current time of day
    // and only its year, month and day are replaced.
    listener ?: return
    val calendar = Calendar.getInstance()
    calendar[Calendar.YEAR] = y
    calendar[Calendar.MONTH] = m
    calendar[Calendar.DAY_OF_MONTH] = d
    listener!!.onDatePicked(LocalDate(calendar.time))
  }

  fun interface DatePickedListener {
    fun onDatePicked(date: LocalDate)
  }
}
