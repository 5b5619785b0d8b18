/*
 * Handles focus loss in one of two ways chosen by kind: 0 hides the keyboard for a view, and any
 * other kind caps related inputs at the focused input's value.
 */
package com.cyvavel.caloriecounter.ui.common

import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Focus listener shared by several owners; [kind] selects how [target] and [extra] are handled.
 */
class NutritionFocusListener(
  private val kind: Int,
  private val target: Any,
  private val extra: Any,
) : View.OnFocusChangeListener {
  override fun onFocusChange(
    v: View,
    hasFocus: Boolean,
  ) {
    when (kind) {
      0 -> {
        val focusedView = extra as View

        if (!hasFocus) {
          val inputManager = target as InputMethodManager
          val windowToken = focusedView.windowToken
          inputManager.hideSoftInputFromWindow(
            windowToken,
            0,
          )
        }
      }
      else -> {
        val focusedInput = target as MaterialTextInputView
        @Suppress("UNCHECKED_CAST")
        val limitingInputs =
          extra as Array<MaterialTextInputView>

        if (!hasFocus) {
          // A null value leaves the limiting inputs unchanged.
          val inputAmount =
            focusedInput.currentValueWithinRangeAsInteger ?: return
          for (input in limitingInputs) {
            // For example, leaving a field holding 250 sets every limiting input's maxValue to 250
            // and revalidates it at once.
            input.maxValue = inputAmount
            input.validate()
          }
        }
      }
    }
  }
}
