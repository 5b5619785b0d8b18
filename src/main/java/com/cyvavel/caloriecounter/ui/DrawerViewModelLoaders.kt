/*
 * Extensions that fill UserViewModel live data from the stored profile and sync preferences.
 */
package com.cyvavel.caloriecounter.ui

internal fun UserViewModel.loadAccount() = accountData.setValue(userPrefs.getProfile())

internal fun UserViewModel.loadSharedFoodNotificationCount() {
    val liveAccount = accountData.value
    // Reads the stored profile when accountData is still empty; a logged-out user gets 0.
    val account = if (liveAccount == null) userPrefs.getProfile() else liveAccount
    if (!account.isLoggedIn) {
        notificationCount.setValue(0)
    } else {
        notificationCount.setValue(
            syncRepository.preferences.getInt("shrdFoodNtfCnt", 0)
        )
    }
}
