package com.cyvavel.caloriecounter.ui.account

import account.AccountInfo
import android.content.Context
import com.cyvavel.caloriecounter.core.backend.account.AccountApi

/**
 * The account must be non-null; a null account throws before any backend call.
 */
suspend fun deleteAccount(context: Context, account: AccountInfo?, callback: () -> Unit) {
    // Deletes the account on the backend, then runs the callback
    AccountApi.deleteAccount(context, account!!.id)
    callback()
}
