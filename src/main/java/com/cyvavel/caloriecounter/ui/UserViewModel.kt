/*
 * Exposes the account storage and preferences store passed in, plus live account data and a
 * notification count that observers can watch.
 */
package com.cyvavel.caloriecounter.ui

import account.AccountInfo
import account.AccountInfoProvider
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import app.prefs.PreferencesStore

/**
 * The view model manages user data.
 */
class UserViewModel(prefs: PersistentAccountStorage, repository: PreferencesStore) : ViewModel() {

    val userPrefs: AccountInfoProvider = prefs

    val syncRepository: PreferencesStore = repository

    /**
     * Holds no value until a caller sets one.
     */
    val accountData = MutableLiveData<AccountInfo>()

    val notificationCount = MutableLiveData<Int>()

}
