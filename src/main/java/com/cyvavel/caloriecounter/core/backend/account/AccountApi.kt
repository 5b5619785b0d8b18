package com.cyvavel.caloriecounter.core.backend.account

import android.content.Context
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.utils.http.HttpException
import com.cyvavel.caloriecounter.core.utils.logging.Logger

object AccountApi {
    suspend fun deleteAccount(context: Context, accountId: String) {
        // Only HttpException is caught and logged, so callers cannot tell a failed delete from a
        // successful one; other exceptions still propagate.
        try {
            val client = CalorieApplication.getInstance(context).getBackendClient()
            client.deleteAndIgnore("/app/v1/accounts/$accountId")
        }
        catch (e: HttpException) {
            Logger.error(AccountApi::class.java, "An error occurred when deleting account $accountId", e)
        }
    }
}
