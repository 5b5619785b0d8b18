package com.cyvavel.caloriecounter.ui.date.home.ad

import android.view.View
import androidx.fragment.app.FragmentManager
import app.discount.DiscountCode

/** A tap on the logo, banner or action of a discount ad: opens the discount (every kind does). */
class MultiClickListener(
    private val adapter: DiscountAdLoaderAdapter,
    private val discount: DiscountCode,
    private val fragmentManager: FragmentManager,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        DiscountAdLoaderAdapter.openDiscount(discount, fragmentManager, adapter)
    }
}
