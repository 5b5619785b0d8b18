package com.cyvavel.caloriecounter.ui.account

import com.facebook.Profile
import com.facebook.ProfileTracker

/**
 * Watches the Facebook profile while a Facebook account is shown: when it goes away (the Facebook
 * button's own log out), the app logs out too. Tracking starts on construction.
 */
class FacebookProfileTracker(private val logoutButton: AccountLogoutButton) : ProfileTracker() {
    override fun onCurrentProfileChanged(oldProfile: Profile?, currentProfile: Profile?) {
        if (currentProfile == null) {
            logoutButton.logout()
        }
    }
}
