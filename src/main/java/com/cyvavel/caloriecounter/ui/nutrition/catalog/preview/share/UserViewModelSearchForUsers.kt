/*
 * Runs a backend user search by name, posts the list to the view model and then calls the
 * completion callback.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share

import com.cyvavel.caloriecounter.core.backend.social.BackendSocialUserSearchApi
import social.SocialUser

internal suspend fun searchForUsers(
    viewModel: UserViewModel,
    name: String,
    onCompleteCallback: () -> Unit
) {
    val result: List<SocialUser> =
        (viewModel.userSearch as BackendSocialUserSearchApi).searchForUsers(name)
    // postValue queues the update, so the callback may run before observers see the new list.
    viewModel.users.postValue(result)
    onCompleteCallback()
}
