/*
 * Asks for the POST_NOTIFICATIONS permission through the owning fragment's permission launcher
 * each time it is invoked.
 */
package com.cyvavel.caloriecounter.ui.account

import android.Manifest

class NotificationPermissionRequest(
    private val owner: AccountLoginFragment
) : Function0<Unit> {

    override fun invoke() {
        owner.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}
