/*
 * Handles a tap on the promo code action in BillingFragment. It first validates the input field,
 * and nothing else happens if validation fails. For a valid code it swaps the field's end icon for
 * the platform's small indeterminate progress drawable. It then asks the fragment's view model to
 * start resolving the code.
 */
package com.cyvavel.caloriecounter.ui.billing

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView

class PromoCodeClickListener(private val fragment: BillingFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val promoCodeInputView: MaterialTextInputView = fragment.promoCodeInputView
        if (promoCodeInputView.validate()) {
            val code = promoCodeInputView.getText()
            val theme = promoCodeInputView.context

            // Show the platform's small progress spinner as the end icon while the code resolves.
            val drawable: Drawable?
            val attr = TypedValue()
            // With resolveRefs false, attr.data holds the style reference itself, which is then
            // read for its indeterminateDrawable.
            theme.theme.resolveAttribute(android.R.attr.progressBarStyleSmall, attr, false)
            val attributes = theme.obtainStyledAttributes(
                attr.data,
                intArrayOf(android.R.attr.indeterminateDrawable)
            )
            drawable = attributes.getDrawable(0)
            // The typed array is recycled only after the drawable has been taken out of it.
            attributes.recycle()

            promoCodeInputView.endIconMode = TextInputLayout.END_ICON_CUSTOM
            promoCodeInputView.endIconDrawable = drawable

            if (drawable is Animatable) drawable.start()

            val vm = fragment.viewModel

            // This throws if getText returns null even though validate passed.
            vm.startResolvingPromoCode(code!!)
        }
    }
}
