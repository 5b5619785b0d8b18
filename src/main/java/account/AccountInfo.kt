package account

import com.cyvavel.caloriecounter.core.user.SocialAccountProvider

/**
 * The signed-in account as stored locally; a guest has [SocialAccountProvider.UNAUTHORIZED] as
 * provider.
 */
data class AccountInfo(
    val id: String,
    val name: String,
    val email: String?,
    private val photoUrl: String?,
    val provider: SocialAccountProvider,
    val timestamps: AccountTimestamps
) {
    val isLoggedIn: Boolean
        get() = provider != SocialAccountProvider.UNAUTHORIZED

    fun photoUrl(): String? = photoUrl

    fun hasPhoto(): Boolean = photoUrl != null

    /**
     * Firebase gives a new account the same creation and last sign-in time.
     */
    fun isFirstLogin(): Boolean = timestamps.createdTs == timestamps.lastLoginTs
}
