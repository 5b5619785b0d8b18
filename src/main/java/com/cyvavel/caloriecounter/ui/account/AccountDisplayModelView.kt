package com.cyvavel.caloriecounter.ui.account

import account.AccountInfo
import account.AccountInfoProvider
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.settings.PreferenceStore
import account.PremiumStatus
import com.cyvavel.caloriecounter.AppContext
import com.cyvavel.caloriecounter.core.backend.sync.AbstractServerSync
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage

/**
 * The account screen's state: the shown account ([accountState]) and what its actions use.
 */
class AccountDisplayModelView(
    val userPreferences: PersistentAccountStorage,
    val premiumChecker: PremiumStatus,
    val sessionPreferences: AccountInfoProvider,
    val settingsRepository: PreferenceStore,
    val authorizedServerSync: AbstractServerSync,
    val unauthorizedServerSync: AbstractServerSync,
) : ViewModel() {

    val accountState = MutableLiveData<AccountInfo>()

    /**
     * Starts the account's sync and then the global data's on the app's background scope; the
     * screen reads the result from the stored sync state.
     */
    fun syncAccountAndGlobalData() {
        AppContext.runGlobalCoroutine {
            syncAccountAndGlobalData(authorizedServerSync, unauthorizedServerSync)
        }
    }
}
