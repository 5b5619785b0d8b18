/*
 * Builds a plain-text clip labeled "Account ID" that holds the given id.
 */
package com.cyvavel.caloriecounter.ui.account

import android.content.ClipData

internal class AccountIdClipFunction(private val accountId: String) : () -> Any {
    override fun invoke(): Any {
        return ClipData.newPlainText("Account ID", accountId)
    }
}
