// Stand-in for the unserved Firebase Auth library (com.google.firebase:firebase-auth is not in the
// served repositories). It keeps only the members this project calls; nothing leaves this device.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/**
 * A signed-in user. [providerData] lists the "firebase" entry first and the sign-in provider
 * second, as the real library does.
 */
class FirebaseUser internal constructor(
    val uid: String,
    val displayName: String?,
    override val email: String?,
    override val photoUrl: Uri?,
    val providerData: List<UserInfo>,
    val metadata: FirebaseUserMetadata?
) : UserInfo {

    override val providerId: String
        get() = "firebase"

    /**
     * With no Firebase server to issue ID tokens, the token is "uid:<uid>": the form the backend
     * stand-in (stubs/backend) accepts as this user's token.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> =
        Tasks.forResult(GetTokenResult("uid:$uid"))

    private class ProviderInfo(
        override val providerId: String,
        override val email: String?,
        override val photoUrl: Uri?
    ) : UserInfo

    internal companion object {
        /**
         * A new local account signed in now; the same provider and token give the same uid.
         */
        fun fromCredential(credential: AuthCredential): FirebaseUser {
            val uid = UUID.nameUUIDFromBytes((credential.provider + ":" + credential.token).toByteArray()).toString()
            val now = System.currentTimeMillis()
            return FirebaseUser(
                uid = uid,
                displayName = null,
                email = null,
                photoUrl = null,
                providerData = listOf(ProviderInfo("firebase", null, null), ProviderInfo(credential.provider, null, null)),
                metadata = FirebaseUserMetadata(now, now)
            )
        }
    }
}
