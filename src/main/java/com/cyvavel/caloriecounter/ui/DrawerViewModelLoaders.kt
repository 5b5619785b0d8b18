package com.cyvavel.caloriecounter.ui

internal fun DrawerViewModel.loadAccount() = accountData.setValue(userPrefs.getAccount())

internal fun DrawerViewModel.loadSharedFoodNotificationCount() {
    val liveAccount = accountData.value
    // A live value that has not been set yet falls back to the account stored in userPrefs.
    val account = if (liveAccount == null) userPrefs.getAccount() else liveAccount
    // Logged-out users always see a count of zero, whatever is stored.
    if (!account.isLoggedIn()) {
        notificationCount.setValue(0)
    } else {
        notificationCount.setValue(
            syncRepository.preferences.getInt("shrdFoodNtfCnt", 0)
        )
    }
}
