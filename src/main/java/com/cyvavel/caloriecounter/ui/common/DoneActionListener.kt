/*
 * Hides the soft keyboard of the wrapped MaterialTextInputView when the editor reports the search
 * action.
 */
package com.cyvavel.caloriecounter.ui.common

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

class DoneActionListener(
  private val inputView: MaterialTextInputView
) : TextView.OnEditorActionListener {
  override fun onEditorAction(
    textView: TextView?,
    actionId: Int,
    keyEvent: KeyEvent?
  ): Boolean {
    // Returning true marks the search action as handled; any other action returns false so default
    // handling runs.
    return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      val view: View = inputView.editText
      val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
      true
    } else false
  }
}
