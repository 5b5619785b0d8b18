package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share

import account.AccountInfo
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import domain.UserSearch
import foodsharing.FoodShareService
import social.SocialUser

/**
 * currentUser is read from storage only once, at construction, so a later profile change is not
 * seen by this model.
 */
class UserViewModel(
    accountStorage: PersistentAccountStorage,
    val shareFoodService: FoodShareService,
    val userSearch: UserSearch
) : ViewModel() {
    val currentUser: AccountInfo
    val users: MutableLiveData<List<SocialUser>> = MutableLiveData()
    val shareResult: MutableLiveData<Boolean> = MutableLiveData()

    init {
        users.value = ArrayList()
        currentUser = accountStorage.getProfile()
    }
}
