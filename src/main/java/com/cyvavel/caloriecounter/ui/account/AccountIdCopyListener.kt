/*
 * Turns the text currently shown in the fragment's account id view into a clip, makes it the
 * clipboard's primary clip, and confirms with a toast.
 */
package com.cyvavel.caloriecounter.ui.account

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.billing.google.HelperUtils

/**
 * A tap on the shown account id copies it to the clipboard.
 */
class AccountIdCopyListener(private val fragment: AccountDisplayFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val context = fragment.requireContext()
        // The invoked function's result is cast, so any result other than ClipData throws
        // ClassCastException here.
        val clip = AccountIdClipFunction(fragment.accountIdTextView.text.toString())() as ClipData
        context.getSystemService(ClipboardManager::class.java).setPrimaryClip(clip)
        HelperUtils.showToast(context, R.string.account_id_copied)
    }
}
