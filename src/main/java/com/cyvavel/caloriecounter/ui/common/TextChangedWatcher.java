/*
 * Connects Android's TextWatcher to MaterialTextInputView.OnTextChangedListener.
 * setOnTextChangedListener creates one watcher per view and adds it to the edit text, and only
 * afterTextChanged reports, passing the whole view rather than the text.
 */
package com.cyvavel.caloriecounter.ui.common;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextChangedWatcher implements TextWatcher
{
    public final MaterialTextInputView textInputView;

    public TextChangedWatcher(MaterialTextInputView view) {
        this.textInputView = view;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        MaterialTextInputView view = textInputView;
        if (view.onTextChangedListener != null) {
            view.onTextChangedListener.onTextChanged(view);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
}
