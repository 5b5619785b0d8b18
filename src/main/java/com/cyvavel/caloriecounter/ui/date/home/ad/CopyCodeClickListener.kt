package com.cyvavel.caloriecounter.ui.date.home.ad

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import app.discount.DiscountCode
import com.cyvavel.caloriecounter.R

/** A tap on the discount code puts the code on the clipboard and says so. */
class CopyCodeClickListener(
    private val adapter: DiscountAdLoaderAdapter,
    private val discount: DiscountCode
) : View.OnClickListener {
    override fun onClick(view: View) {
        val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(DiscountAdLoaderAdapter.CopiedCode(discount)())
        Toast.makeText(view.context, R.string.discount_code_copied, Toast.LENGTH_SHORT).show()
    }
}
