/*
 * Keeps a dialog's OK button enabled only while the text is a number greater than 0 and at most
 * 1000; the other two TextWatcher callbacks do nothing.
 */
package com.cyvavel.caloriecounter.ui.common

import android.text.Editable
import android.text.TextWatcher
import com.cyvavel.caloriecounter.ui.date.diary.MoveConsumptionDialog

abstract class RangeTextWatcher : TextWatcher {
  override fun onTextChanged(
    s: CharSequence,
    start: Int,
    before: Int,
    count: Int,
  ) {}

  override fun beforeTextChanged(
    s: CharSequence,
    start: Int,
    count: Int,
    after: Int,
  ) {}

  final override fun afterTextChanged(editable: Editable) {
    val asString = editable.toString()
    with(this as MoveConsumptionDialog.GramsWatcher) {
      if (asString.isEmpty()) {
        dialog.setOkEnabled(false)
        return
      }
      try {
        // For example "1000" enables OK, while "0", "1000.5" or "abc" disable it; parse errors
        // land in the catch.
        val grams = asString.toDouble()
        if (grams > 0 && grams <= 1000) dialog.setOkEnabled(true)
        else dialog.setOkEnabled(false)
      } catch (e: NumberFormatException) {
        dialog.setOkEnabled(false)
      }
    }
  }
}
