package domain

import social.SocialUser

/**
 * Finds other users of the app by name.
 */
interface UserSearch {
    suspend fun searchForUsers(name: String): List<SocialUser>
}
