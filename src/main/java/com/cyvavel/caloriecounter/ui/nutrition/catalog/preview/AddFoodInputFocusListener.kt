/*
 * Opens the date picker of the held AddFoodInputView each time the watched view gains focus;
 * losing focus is ignored.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import android.view.View

class AddFoodInputFocusListener(val inputView: AddFoodInputView) : View.OnFocusChangeListener{

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if(hasFocus){
            inputView.showDatePicker()
        }
    }
}
