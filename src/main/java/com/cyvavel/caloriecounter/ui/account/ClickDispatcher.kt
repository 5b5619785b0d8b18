package com.cyvavel.caloriecounter.ui.account

import android.view.View

/**
 * One listener type serves several views. kind picks how target and argument are cast, and a
 * mismatch throws ClassCastException. (Its two other kinds, which nothing builds, are kept in
 * ClickDispatcherLibraryParts.)
 */
class ClickDispatcher(
    val kind: Int,
    val target: Any,
    val argument: Any,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                // helper must be assigned on the SignInController before this click, or the !!
                // throws.
                @Suppress("UNCHECKED_CAST")
                (target as (GoogleSignInHolder) -> Unit).invoke((argument as SignInController).helper!!)
            }
        }
    }
}
