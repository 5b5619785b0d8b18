/*
 * Handles binder transactions for a sign-in service by transaction code. Code 1 builds a Google
 * sign-in client from the cached account's options, or from the default options when no account is
 * cached. With an account it then runs a revoke path; without one it only signs out. Code 2 clears
 * the CallbackHandlerLibraryParts instance for the service context. Both codes first call
 * verifyCaller on the SignInService this stub must be. Other codes return false and handled ones
 * return true; the parcels and flags are never read.
 */
package app.signin

import android.content.Context
import android.os.Looper
import android.os.Parcel
import android.os.RemoteException

import app.authapi.AuthApis
import app.signinclient.GoogleAccountClient
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BasePendingResult
import com.google.android.gms.common.internal.B_2
import com.google.android.gms.internal.auth_api.zbb
import com.google.android.gms.tasks.TaskCompletionSource
import com.cyvavel.caloriecounter.ui.utils.MiscUtils

abstract class SignInServiceStub(str: String): zbb(str) {
    @Throws(RemoteException::class)
    override fun zba(i: Int, parcel: Parcel, parcel2: Parcel, i2: Int): Boolean {
        when (i) {
            1 -> {
                val background = this as SignInService
                background.verifyCaller()
                val activity: Context = background.context
                val helper = FidoClient.getInstance(activity)
                val account: GoogleSignInAccount? = helper.account
                var opts = GoogleSignInOptions.v
                // A cached account switches to the options held by FidoClient; without one, the
                // default options remain.
                if (account != null) {
                    opts = helper.OTPEnrollmentOptions
                }
                com.google.android.gms.common.internal.l_2.i(opts)
                val client = GoogleAccountClient(
                    activity,
                    AuthApis.googleSignInApi,
                    opts, com.google.android.gms.common.api.c_2.a_2(MiscUtils(), Looper.getMainLooper()))
                if (account != null) {
                    val googleClient = client.asGoogleApiClient()
                    val applicationContext = client.applicationContext
                    // Mode 3 revokes the stored refresh token on a background thread
                    val revokeWithToken = client.implementationMode() == 3
                    SignInCleanup.logger.debug("Revoking access", arrayOfNulls<Any>(0))
                    // The token is fetched before SignInCleanup.reset runs, so the revoke below
                    // uses the value stored at this point.
                    val refreshToken = FidoClient.getInstance(applicationContext).getString("refreshToken")
                    SignInCleanup.reset(applicationContext)
                    val result: BasePendingResult<*>
                    if (revokeWithToken) {
                        // With no stored token there is nothing to send, so the result is one
                        // already set to a non-success Status with code 4.
                        if (refreshToken == null) {
                            val status = Status(4, null, null, null)
                            com.google.android.gms.common.internal.l_2.a("Status code must not be SUCCESS", !status.F())
                            val failedResult = com.google.android.gms.common.api.k_2<Status>(status)
                            failedResult.setResult(status)
                            result = failedResult
                        } else {
                            val revoker = TokenRevoker(refreshToken)
                            // The revoker runs on its own thread, and its result object is taken
                            // without waiting for that thread.
                            Thread(revoker).start()
                            result = revoker.result
                        }
                    } else {
                        result = googleClient.b(SignOutCallbacks(googleClient))
                    }
                    val converter = app.internal.m_2()
                    val source = TaskCompletionSource<Any>()
                    // A status listener bridges the pending result into this Task source.
                    result.addStatusListener(B_2(result, source, converter))
                    source.task
                } else {
                    client.signOut()
                }
            }
            2 -> {
                val background = this as SignInService
                background.verifyCaller()
                // The !! throws if getInstance returns null for this context.
                CallbackHandlerLibraryParts.getInstance(background.context)!!.clear()
            }
            else -> return false
        }
        return true
    }
}
