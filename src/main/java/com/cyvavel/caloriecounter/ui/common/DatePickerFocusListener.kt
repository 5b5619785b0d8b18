package com.cyvavel.caloriecounter.ui.common

import android.view.View

/**
 * Focus listener shared by several owners; [kind] selects how [target] is handled.
 */
class DatePickerFocusListener(
  private val target: Any,
  private val kind: Int,
) : View.OnFocusChangeListener {

  override fun onFocusChange(
    v: View?,
    hasFocus: Boolean
  ) {

    // Kind 0 needs a DatePickerField and opens its picker on gaining focus. The library branch R8
    // merged in here is kept in DatePickerFocusListenerLibraryParts.
    when (kind) {
      0 -> {
        val field = target as DatePickerField
        if (hasFocus) field.pickDate()
      }
    }
  }
}
