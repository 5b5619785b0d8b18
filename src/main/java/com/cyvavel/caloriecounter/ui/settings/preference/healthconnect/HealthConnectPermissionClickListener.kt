/*
 * A single listener class serves two buttons. In mode REQUEST_PERMISSIONS it launches the
 * fragment's permission request with the required Health Connect permissions. In any other mode it
 * asks for confirmation first, and its OK button passes the work to
 * RevokePermissionsDialogListener.
 */
package com.cyvavel.caloriecounter.ui.settings.preference.healthconnect

import android.app.AlertDialog
import android.view.View
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.nutrition.catalog.DismissClickListener
import com.cyvavel.caloriecounter.ui.utils.HealthConnectUtil

class HealthConnectPermissionClickListener(
    private val fragment: HealthConnectIntegrationPreferenceFragment,
    private val mode: Int
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Any value other than 0 falls through to the revoke dialog, so no separate revoke
        // constant is needed.
        when (mode) {
            REQUEST_PERMISSIONS -> fragment.healthConnectPermissionsLauncher.launch(
                HealthConnectUtil.REQUIRED_PERMISSIONS
            )

            else -> AlertDialog.Builder(fragment.context)
                .setTitle(R.string.dialog_revoke_permissions_title)
                .setMessage(R.string.dialog_revoke_permissions_message)
                .setPositiveButton(R.string.ok, RevokePermissionsDialogListener(fragment))
                .setNegativeButton(R.string.cancel, DismissClickListener(1))
                .show()
        }
    }

    companion object {
        const val REQUEST_PERMISSIONS: Int = 0
    }
}
