package com.cyvavel.caloriecounter.ui.common

import android.view.View
import tasks.TaskController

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

    // Kind 0 needs a DatePickerField and opens its picker on gaining focus. Any other kind needs a
    // TaskController and reapplies its state on every focus change.
    when (kind) {
      0 -> {
        val field = target as DatePickerField
        if (hasFocus) field.pickDate()
      }
      else -> {
        val controller = target as TaskController
        controller.applyState(controller.computeState())
      }
    }
  }
}
