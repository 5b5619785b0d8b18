/*
 * Focus a view and request its soft keyboard; both helpers return early when no input method
 * service is found.
 */
package com.cyvavel.caloriecounter.ui.common

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.showKeyboard(view: View = this) {
  val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
  view.requestFocus()

  val force = inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
  // When the implicit request is refused, toggleSoftInput is tried instead.
  if (!force) inputMethodManager.toggleSoftInput(0, 0)
}

fun View.showKeyboardOnFocus(view: View = this) {
  val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
  // Kind 0 of NutritionFocusListener hides the keyboard again once this view loses focus.
  view.onFocusChangeListener = NutritionFocusListener(0, inputMethodManager, view)
  view.requestFocus()
  inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}
