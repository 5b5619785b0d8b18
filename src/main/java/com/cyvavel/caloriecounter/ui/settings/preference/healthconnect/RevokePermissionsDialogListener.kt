/*
 * Runs when the user confirms the revoke dialog. It starts the asynchronous revocation, resets the
 * stored sync time and moves the screen to NO_PERMISSIONS at once, without waiting for the revoke
 * to finish.
 */
package com.cyvavel.caloriecounter.ui.settings.preference.healthconnect

import android.content.Context
import android.content.DialogInterface

class RevokePermissionsDialogListener(
    val fragment: HealthConnectIntegrationPreferenceFragment
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val viewModel = fragment.viewModel
        val client = fragment.healthConnectClient

        viewModel.revokeHealthConnectPermissions(client)

        // Clear the saved sync time from preferences
        val context = fragment.requireContext()
        // -1 is written instead of removing the key, so later reads of healthConnectSyncTime find
        // that value. apply saves it in the background.
        context.getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
            .edit()
            .putLong("healthConnectSyncTime", -1)
            .apply()

        viewModel.connectionState.setValue(HealthConnectConnectionState.NO_PERMISSIONS)

        dialog.dismiss()
    }
}
