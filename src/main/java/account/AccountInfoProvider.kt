package account

/**
 * Where the signed-in account is kept.
 */
interface AccountInfoProvider {
    fun saveProfile(info: AccountInfo)

    fun getProfile(): AccountInfo

    /**
     * Updates the stored account from the signed-in Firebase user and returns it.
     */
    fun refreshProfile(): AccountInfo
}
