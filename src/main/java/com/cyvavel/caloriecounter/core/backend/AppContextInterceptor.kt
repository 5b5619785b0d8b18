package com.cyvavel.caloriecounter.core.backend

import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType
import com.cyvavel.caloriecounter.core.utils.language.Language
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's context to every backend request: the app version (X-App-Version), the billing
 * platform's number (X-Billing-Platform), the language code (X-Language) and, when [token] gives
 * one, the user's ID token (`Authorization: Bearer <token>`). The token is asked for without a
 * forced refresh.
 */
class AppContextInterceptor(
    private val appVersion: String,
    private val platform: BillingPlatformType,
    private val language: Language,
    private val token: suspend (Boolean) -> String?
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("X-App-Version", appVersion)
            .header("X-Billing-Platform", platform.number.toString())
            .header("X-Language", language.code())
        // OkHttp calls interceptors on its own threads, so waiting for the token here blocks no UI.
        runBlocking { token(false) }?.let { request.header("Authorization", "Bearer $it") }
        return chain.proceed(request.build())
    }
}
