/*
 * The edit text's default focus listener, attached in the MaterialTextInputView constructor; it
 * hands each focus change to validateOnFocusChange, which forwards it and validates.
 */
package com.cyvavel.caloriecounter.ui.common;

import android.view.View;

public final class FocusValidationListener implements View.OnFocusChangeListener
{
    public final MaterialTextInputView textInputView;

    public FocusValidationListener(MaterialTextInputView view) {
        this.textInputView = view;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        MaterialTextInputView.validateOnFocusChange(textInputView, hasFocus);
    }
}
