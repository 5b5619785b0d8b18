/*
 * Keeps the signed-in account's profile, its sync bookkeeping and the push-notification token in
 * the app's default shared preferences. saveProfile writes the profile under "auth-profile.*"
 * keys. getProfile reads those keys back, with defaults that describe a signed-out user.
 * refreshProfile first copies the email of the current FirebaseAuth user into storage and then
 * rereads. clearAccount removes the sync state, signs out of FirebaseAuth and then removes the
 * profile keys. getPushToken either decodes the value written by storePushToken or fetches a new
 * token from FirebaseMessaging and stores it.
 */
package com.cyvavel.caloriecounter.core.persistance.pref.user

import com.cyvavel.caloriecounter.R
import account.AccountInfo
import account.AccountInfoProvider
import account.AccountTimestamps
import android.content.Context
import androidx.preference.PreferenceManager
import util.getFirstProviderEmail
import cleanup.AccountClearable
import com.google.common.base.Optional
import com.google.common.io.BaseEncoding
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.cyvavel.caloriecounter.core.backend.sync.SyncPreferenceStore
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncUserResourceType
import com.cyvavel.caloriecounter.core.user.SocialAccountProvider
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Manages user specific data and actions.
 */
class PersistentAccountStorage(
    val context: Context
) : AccountInfoProvider, AccountClearable {
    
    /**
     * Returns a fresh editor on each call, and changes reach storage only when the caller ends the
     * chain with apply or commit.
     */
    fun getEditor() = 
        PreferenceManager.getDefaultSharedPreferences(context).edit()

    /**
     * Writes every field in one batch with apply, so the write is asynchronous; these keys must
     * stay the same as those read in getProfile and removed in clearAccount.
     */
    override fun saveProfile(info: AccountInfo) {
        getEditor()
            .putString("auth-profile.provider", info.provider.key)
            .putString("auth-profile.id", info.id)
            .putString("auth-profile.name", info.name)
            .putString("auth-profile.email", info.email)
            .putString("auth-profile.pictureUrl", info.photoUrl())
            .putLong("auth-profile.cts", info.timestamps.createdTs)
            .putLong("auth-profile.llts", info.timestamps.lastLoginTs)
            .apply()
    }

    override fun clearAccount() {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .remove(SyncPreferenceStore.lastSyncKey)
            .remove(SyncPreferenceStore.syncOffsetKey)
            .remove(SyncPreferenceStore.syncChunkKey)
            .apply()

        // Drop the per-resource sync state as well
        for (type in SyncUserResourceType.entries) {
            // Per-resource keys come from the type key: a type with key k clears
            // k_lastSync_epochMillis, k_lastSync_zoneId, k_offset and k_chunk.
            val lastSyncKey = type.key + "_lastSync"
            // Each resource type gets its own editor, and commit writes it synchronously before
            // the loop moves on.
            PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove(lastSyncKey + "_epochMillis")
                .remove(lastSyncKey + "_zoneId")
                .remove(type.key + "_offset")
                .remove(type.key + "_chunk")
                .commit()
        }

        // Signing out happens after the sync state is gone and before the stored profile is
        // removed.
        FirebaseAuth.getInstance().signOut()

        getEditor()
            .remove("auth-profile.provider")
            .remove("auth-profile.id")
            .remove("auth-profile.name")
            .remove("auth-profile.email")
            .remove("auth-profile.pictureUrl")
            .remove("auth-profile.cts")
            .remove("auth-profile.llts")
            .apply()
    }

    /**
     * Retrieves current user/account data.
     *
     * @return info from currently stored user.
     */
    override fun getProfile(): AccountInfo {
        // With nothing stored, the result has the UNAUTHORIZED provider, an empty id, the
        // localized default account name, a null email and picture, and -1 for both timestamps.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context);

        val key = prefs.getString("auth-profile.provider",
            SocialAccountProvider.UNAUTHORIZED.key)
        val id = prefs.getString("auth-profile.id","")
        val name = prefs.getString("auth-profile.name", context.getString(R.string.default_account_name))
        val email = prefs.getString("auth-profile.email", null)
        val pictureUrl = prefs.getString("auth-profile.pictureUrl", null)
        val cts = prefs.getLong("auth-profile.cts", -1)
        val ltts = prefs.getLong("auth-profile.llts", -1)

        // The defaults for id, name and provider key are non-null, so the assertions hold when
        // those keys are absent.
        return AccountInfo(
            id!!, name!!, email, pictureUrl,
            SocialAccountProvider.fromKey(key!!),
            AccountTimestamps(cts, ltts)
        )
    }

    /**
     * Refresh and update locally stored account data with up to date props.
     *
     * @return updated account data
     */
    override fun refreshProfile(): AccountInfo {
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        // With no signed-in user, email stays null and nothing is written.
        val email = if (firebaseUser != null) getFirstProviderEmail(firebaseUser) else null

        // A blank email is ignored so the stored address is kept; otherwise the trimmed value is
        // written with commit, so getProfile below already sees it.
        if (email != null && email.isNotBlank()) {
            getEditor()
                .putString("auth-profile.email", email.trim())
                .commit()
        }

        return getProfile()
    }

    suspend fun getPushToken(): Optional<NotificationToken> {

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val storedToken = preferences.getString("notfTkn", null)

        if (storedToken != null) {
            // The sync marker is compared case-insensitively using the default locale, and an
            // absent or unknown value maps to MISSING.
            val syncStamp = preferences.getString("notfTknSyncTime", null)
            val expectedSynced = "SYNCED".lowercase(Locale.getDefault())
            val expectedNotSynced = "NOT_SYNCED".lowercase(Locale.getDefault())

            val state = when (syncStamp?.lowercase(Locale.getDefault())) {
                expectedSynced -> NotificationToken.State.SYNCED
                expectedNotSynced -> NotificationToken.State.NOT_SYNCED
                else -> NotificationToken.State.MISSING
            }

            // Decoding undoes storePushToken: a token "abcdefgh" stored with filler "0123456789"
            // decodes to "abcd0123456789efgh", and characters 0-3 joined with those from 14 on
            // give "abcdefgh" again.
            val decoded = String(BaseEncoding.base64Url().decode(storedToken))

            // Strip the 10-char filler inserted by storePushToken
            val token = "${decoded.substring(0, 4)}${decoded.substring(14)}"
            return Optional.fromNullable(NotificationToken(token, state))
        }
        else {
            // Suspends until the FirebaseMessaging token task completes, and a failed task resumes
            // with null.
            val latestToken: String? = suspendCoroutine { continuation ->
                val firebaseMessaging = FirebaseMessaging.getInstance()
                firebaseMessaging.token.addOnCompleteListener { task ->
                    continuation.resume(if (task.isSuccessful) task.result else null)
                }
            }

            if (latestToken != null) {
                // A freshly fetched token is saved and reported as NOT_SYNCED, the same marker
                // storePushToken writes.
                storePushToken(latestToken)

                val state = NotificationToken.State.NOT_SYNCED
                return Optional.of(NotificationToken(latestToken, state))
            }

            // Returns absent only when no token is stored and the fetch failed.
            return Optional.absent()
        }
    }

    fun storePushToken(token: String) {

        // The marker is stored as the enum name, which getPushToken matches case-insensitively.
        getEditor().putString("notfTknSyncTime", NotificationToken.State.NOT_SYNCED.name).apply()

        // The inserted part is always 10 characters: the first 10 of the stored account id, or a
        // fixed string when no id is stored or it is shorter; getPushToken depends on this length
        // when it skips characters 4 to 13.
        val provider_id = (
                PreferenceManager.getDefaultSharedPreferences(context)
                .getString("auth-profile.id", null)
                ?.let {
                    if (it.length >= 10) it.substring(0, 10)
                    else "8zZ4GFzM19"
                }
            ?: "8zZ4GFzM19")

        // Token is stored base64-encoded with a 10-char filler after its first 4 chars
        val molecule = "${token.substring(0, 4)}$provider_id${token.substring(4)}"
        // The joined string is encoded with the URL-safe base64 alphabet, which getPushToken uses
        // to decode it.
        val encoded = BaseEncoding.base64Url().encode(molecule.toByteArray())

        getEditor().putString("notfTkn", encoded).apply()
    }
}
