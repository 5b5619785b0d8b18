/*
 * Builds the social-account sync property from the stored profile and maps it to a per-user remote
 * path. createDto reads the name and photo from account storage and checks the photo URL with a
 * blocking HTTP GET. It keeps the URL only when that request succeeds. Values coming from the
 * server are ignored, because saveLocal does nothing.
 */
package com.cyvavel.caloriecounter.core.backend.sync.properties.account

import account.AccountInfoProvider
import com.cyvavel.caloriecounter.core.backend.sync.properties.SyncProperty
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import com.cyvavel.caloriecounter.core.utils.http.HttpSupport
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import okhttp3.Request
import java.time.ZonedDateTime
import javax.inject.Inject

class SocialAccountSyncPropertyResolver @Inject constructor(preferences: PersistentAccountStorage) : SyncProperty<SocialAccountInfoSyncPropertyBDTO> {

    /**
     * The storage is used only through its AccountInfoProvider view, which supplies getProfile.
     */
    private val preferences: AccountInfoProvider = preferences

    override fun getPropertyClass(): Class<SocialAccountInfoSyncPropertyBDTO>
        = SocialAccountInfoSyncPropertyBDTO::class.java

    override fun toRemotePath(uid: String): String {
        // For example, uid abc gives /app/v1/sync/abc/properties/social-account.
        return "/app/v1/sync/$uid/properties/social-account"
    }

    override fun saveLocal(bdto: SocialAccountInfoSyncPropertyBDTO) {
        // nothing to do
    }

    override fun createDto(lastSync: ZonedDateTime): SocialAccountInfoSyncPropertyBDTO {
        val accountInfo = preferences.getProfile()
        var photoUrl: String? = null

        if (accountInfo.hasPhoto()) {
            val url = accountInfo.photoUrl()!!
            // the photo URL is only kept if it can be fetched successfully
            var reachable = false
            // Any exception, such as a network failure or a malformed URL, is logged and leaves
            // reachable false. The photo is then dropped and createDto does not throw.
            try {
                val client = HttpSupport.client()
                val request = Request.Builder().url(url).build()
                val response = client.newCall(request).execute()
                // The response is closed in both branches, and only a 2xx status marks the URL
                // reachable.
                if (response.isSuccessful) {
                    HttpSupport.closeResponse(response)
                    reachable = true
                } else {
                    HttpSupport.closeResponse(response)
                }
            } catch (e: Exception) {
                Logger.warn(HttpSupport::class.java, "Could not perform http request for validating account photo url", e)
            }

            if (reachable) {
                photoUrl = accountInfo.photoUrl()
            } else {
                Logger.debug(SocialAccountSyncPropertyResolver::class.java, "The photo URL %s of the account is invalid. It will be skipped", accountInfo.photoUrl()!!)
            }
        }

        return SocialAccountInfoSyncPropertyBDTO(accountInfo.name, photoUrl, lastSync)
    }
}
