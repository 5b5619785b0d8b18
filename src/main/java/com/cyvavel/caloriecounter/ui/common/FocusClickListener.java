/*
 * Installed on the edit text by MaterialTextInputView.setOnClickListener, it turns gaining focus
 * into a click, so one tap that focuses the field also runs the click listener.
 */
package com.cyvavel.caloriecounter.ui.common;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

public final class FocusClickListener implements View.OnFocusChangeListener
{
    public final MaterialTextInputView textInputView;
    public final View.OnClickListener clickListener;

    public FocusClickListener(
        MaterialTextInputView view,
        View.OnClickListener listener)
    {
        this.textInputView = view;
        this.clickListener = listener;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Forwards each focus change to the view's caller-supplied listener first, since the edit
        // text holds only this listener and would otherwise leave that one uncalled.
        MaterialTextInputView view2 = textInputView;
        View.OnFocusChangeListener focusChangeListener = view2.focusChangeListener;
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(view2, hasFocus);
        }
        if (hasFocus) {
            View.OnClickListener listener = clickListener;
            TextInputEditText editText = view2.editText;
            listener.onClick(editText);
        }
    }
}
