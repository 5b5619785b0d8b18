package account

/**
 * When the account was created and when it last signed in, in epoch millis (-1 when unknown).
 */
data class AccountTimestamps(val createdTs: Long, val lastLoginTs: Long)
