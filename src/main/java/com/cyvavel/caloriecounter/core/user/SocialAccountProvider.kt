package com.cyvavel.caloriecounter.core.user

import androidx.annotation.ColorRes
import com.cyvavel.caloriecounter.R

/**
 * The service an account signed in with; [key] is what the account preferences store.
 */
enum class SocialAccountProvider(val key: String) {
    UNAUTHORIZED("unauthorized"),
    GOOGLE("google"),
    FACEBOOK("facebook"),
    APPLE("apple");

    @ColorRes
    fun colorRes(): Int = when (this) {
        UNAUTHORIZED -> R.color.provider_unauthorized
        GOOGLE -> R.color.provider_google
        FACEBOOK -> R.color.provider_facebook
        APPLE -> R.color.provider_apple
    }

    /**
     * Lower-case name shown on the account screen, which capitalises it.
     */
    fun displayName(): String = key

    /**
     * The "method" of the analytics login event.
     */
    fun analyticsName(): String = key

    companion object {
        /**
         * An unknown or missing key reads as [UNAUTHORIZED].
         */
        @JvmStatic
        fun fromKey(key: String?): SocialAccountProvider =
            entries.firstOrNull { it.key == key } ?: UNAUTHORIZED
    }
}
