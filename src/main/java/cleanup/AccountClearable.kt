package cleanup

/**
 * Forgets the signed-in account and its sync state (logout).
 */
interface AccountClearable {
    fun clearAccount()
}
