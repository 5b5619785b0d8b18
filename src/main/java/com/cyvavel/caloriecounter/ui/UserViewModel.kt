package com.cyvavel.caloriecounter.ui

import account.AccountInfo
import account.AccountInfoProvider
import androidx.lifecycle.J_2
import androidx.lifecycle.t_2
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import sync.SyncRepository

/**
 * The view model manages user data.
 */
class UserViewModel(prefs: PersistentAccountStorage, repository: SyncRepository) : J_2() {

    /**
     * Exposes the constructor's storage only through its AccountInfoProvider interface, so callers
     * see account info rather than the storage.
     */
    val userPrefs: AccountInfoProvider = prefs

    val syncRepository: SyncRepository = repository

    val accountData = t_2<AccountInfo>()

    val notificationCount = t_2<Int>()

}
