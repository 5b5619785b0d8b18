/*
 * Turns an EditText into a date field: focusing or clicking it opens a DatePickerFragment at the
 * current selection or today, and a picked date is stored and shown via setDate before
 * onDateChanged is called.
 */
package com.cyvavel.caloriecounter.ui.common

import android.text.InputType
import android.widget.EditText
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.init.RelativeDateFormatter
import org.joda.time.LocalDate

class DatePickerField(
  val editText: EditText,
  private val fragmentManager: FragmentManager,
) {

  private val formatter = RelativeDateFormatter(editText.context)
  var selectedDate: LocalDate? = null
  var onDateChanged: ((LocalDate) -> Unit)? = null

  init {
    // TYPE_NULL stops keyboard editing, so the text changes only through setDate.
    editText.inputType = InputType.TYPE_NULL
    editText.onFocusChangeListener = DatePickerFocusListener(this, 0)
    editText.setOnClickListener { pickDate() }
  }

  fun pickDate() {
    // Only show the picker while the host is resumed
    val lifecycle = (editText.context as LifecycleOwner).lifecycle
    if (lifecycle.currentState < Lifecycle.State.RESUMED) return

    val date = selectedDate ?: LocalDate()
    DatePickerFragment().also {
      it.listener = DatePickerFragment.DatePickedListener { changedDate ->
        setDate(changedDate)
        onDateChanged?.invoke(changedDate)
      }
      it.date = date
    }.show(fragmentManager, "datePickDialog")
  }

  fun setDate(date: LocalDate) {
    // Stores a copy and shows a relative label; calling it directly does not invoke onDateChanged.
    selectedDate = LocalDate(date)
    val formatted = formatter.formatDate(date.toDate())
    editText.setText(formatted)
  }

}
