package com.cyvavel.caloriecounter.core.account

import account.AccountInfo
import account.AccountInfoProvider
import android.content.Context
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import util.either.ErrorMessage

/**
 * Loads the current account from [environment] and hands it to [invoke]; when the stored account
 * cannot be read, [onError] gets why.
 */
fun runWithAccountInfo(
    context: Context,
    environment: AccountInfoProvider,
    invoke: (AccountInfo) -> Unit,
    onError: (ErrorMessage) -> Unit
) {
    val account = try {
        environment.getProfile()
    } catch (e: Exception) {
        Logger.error(AccountInfoProvider::class.java, "Could not load the account of ${context.packageName}", e)
        onError(ErrorMessage("Could not load the account"))
        return
    }
    invoke(account)
}
