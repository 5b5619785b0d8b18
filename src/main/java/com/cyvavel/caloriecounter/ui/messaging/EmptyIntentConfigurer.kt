package com.cyvavel.caloriecounter.ui.messaging

import android.content.Intent

/**
 * Configurer that leaves the intent unchanged.
 */
internal object EmptyIntentConfigurer : (Intent) -> Unit {
    /**
     * Leaves the intent unchanged; usable wherever an intent configurer is required.
     */
    override fun invoke(intent: Intent) = Unit
}
