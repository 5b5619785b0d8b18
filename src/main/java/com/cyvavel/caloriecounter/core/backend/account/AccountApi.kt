package com.cyvavel.caloriecounter.core.backend.account

import android.content.Context
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.utils.http.HttpException
import com.cyvavel.caloriecounter.core.utils.logging.Logger

object AccountApi {
    suspend fun deleteAccount(context: Context, accountId: String) {
        // A failed call or a backend error is logged and thrown as HttpException, so callers can
        // tell a failed delete from a successful one; other exceptions still propagate.
        try {
            val client = CalorieApplication.getInstance(context).getBackendClient()
            client.deleteAndIgnore("/app/v1/accounts/$accountId").error?.let { throw HttpException(it.toString()) }
        }
        catch (e: HttpException) {
            Logger.error(AccountApi::class.java, "An error occurred when deleting account $accountId", e)
            throw e
        }
    }
}
