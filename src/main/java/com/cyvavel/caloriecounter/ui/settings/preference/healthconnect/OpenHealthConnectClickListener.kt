/*
 * Sends the user out of the app to Health Connect. INSTALL opens its store listing so it can be
 * installed, and OPEN starts its settings screen. The mode is fixed at construction, so the
 * fragment creates one listener per button. Any mode other than INSTALL behaves like OPEN.
 */
package com.cyvavel.caloriecounter.ui.settings.preference.healthconnect

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.health.connect.client.HealthConnectClient

internal class OpenHealthConnectClickListener(
    private val fragment: HealthConnectIntegrationPreferenceFragment,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = fragment.requireContext()
        when (mode) {
            INSTALL -> {
                // Open the Play Store page of Health Connect with its onboarding
                val intent = Intent("android.intent.action.VIEW")
                intent.setPackage("com.android.vending")
                intent.data =
                    Uri.parse("market://details?id=com.google.android.apps.healthdata&url=healthconnect%3A%2F%2Fonboarding")
                intent.putExtra("overlay", true)
                intent.putExtra("callerId", context.packageName)
                context.startActivity(intent)
            }

            else -> {
                // Looks up the launch intent of the Health Connect app. When one exists, its
                // action is replaced with the settings action, so the settings page opens instead
                // of the main screen.
                val launchIntentForPackage = context.packageManager
                    .getLaunchIntentForPackage("com.google.android.apps.healthdata")
                if (launchIntentForPackage != null) {
                    launchIntentForPackage.action = HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS
                }
                context.startActivity(launchIntentForPackage)
            }
        }
    }

    companion object {
        const val INSTALL: Int = 0
        const val OPEN: Int = 1
    }
}
