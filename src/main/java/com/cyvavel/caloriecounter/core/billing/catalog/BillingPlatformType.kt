package com.cyvavel.caloriecounter.core.billing.catalog

import android.content.Context

/**
 * The store whose billing sells the subscriptions. [number] is the platform's id in the backend's
 * data, the purchases table and the promo ads.
 */
enum class BillingPlatformType(val number: Int) {
    GOOGLE(1),
    HUAWEI(2);

    /**
     * Finds the platform once per process: the store that installed the app bills it, so an
     * install from Huawei AppGallery is HUAWEI and every other install is GOOGLE.
     */
    object PlatformHelper {
        @Volatile
        private var platform: BillingPlatformType? = null

        fun initialize(context: Context): BillingPlatformType {
            platform?.let { return it }
            val installer = try {
                @Suppress("DEPRECATION")
                context.packageManager.getInstallerPackageName(context.packageName)
            } catch (e: IllegalArgumentException) {
                null
            }
            val detected = if (installer == "com.huawei.appmarket") HUAWEI else GOOGLE
            platform = detected
            return detected
        }
    }

    companion object {
        @JvmStatic
        fun fromContext(context: Context): BillingPlatformType = PlatformHelper.initialize(context)
    }
}
