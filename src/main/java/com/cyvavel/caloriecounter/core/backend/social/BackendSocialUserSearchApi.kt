/*
 * Searches for users by name through the backend's users search endpoint, passing the name as a
 * query parameter, and maps each returned SocialUserBDTO to a SocialUser. When the result is
 * unsuccessful, it logs a warning with the backend error and returns an empty list, so callers get
 * no users instead of an error.
 */
package com.cyvavel.caloriecounter.core.backend.social

import social.SocialUser
import domain.UserSearch
import cache.UserCache
import com.cyvavel.caloriecounter.core.backend.BackendClient
import com.cyvavel.caloriecounter.core.utils.logging.Logger

class BackendSocialUserSearchApi(
    val backendClient: BackendClient,
    val cache: UserCache?
) : UserSearch {

    override suspend fun searchForUsers(name: String): List<SocialUser> {
        val params = mapOf("name" to name)
        val result = backendClient.getJson(
            path = "/app/v1/users/search",
            query = params,
            c = SocialUserSearchResultBDTO::class.java
        )
        if (result.isSuccessful) {
            // A successful result is asserted to carry data, and each user keeps its id, name and
            // nullable photo URL.
            return result.data!!.users.map {
                val userDomain = SocialUser(it.id, it.name, it.photoUrl)
                userDomain
            }
        } else {
            Logger.warn(
                BackendSocialUserSearchApi::class,
                "An error was received from BE when searching for social users. " +
                    "Will default to empty list of users.",
                result.error!!.toBackendException()
            )
            return listOf()
        }
    }
}
