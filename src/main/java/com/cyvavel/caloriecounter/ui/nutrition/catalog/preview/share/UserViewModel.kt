/*
 * Holds the share screen's state: the signed-in profile, the user search results and the outcome
 * of the last share. It also exposes the services the click listener casts to backend types.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share

import account.AccountInfo
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import domain.UserSearch
import foodsharing.FoodShareService
import kotlinx.coroutines.launch
import social.SocialUser

class UserViewModel(
    accountStorage: PersistentAccountStorage,
    val shareFoodService: FoodShareService,
    val userSearch: UserSearch
) : ViewModel() {
    val currentUser: AccountInfo
    val users: MutableLiveData<List<SocialUser>> = MutableLiveData()
    val shareResult: MutableLiveData<Boolean> = MutableLiveData()

    init {
        // Starts with an empty list so observers never see null before the first search.
        users.value = ArrayList()
        // Read once, at construction; the click listener compares its id with each recipient's to
        // skip sharing with oneself.
        currentUser = accountStorage.getProfile()
    }

    /** Searches the backend's users by [name] and posts them to [users], then runs [onComplete]. */
    fun searchForUsers(name: String, onComplete: () -> Unit) {
        viewModelScope.launch { searchForUsers(this@UserViewModel, name, onComplete) }
    }
}
