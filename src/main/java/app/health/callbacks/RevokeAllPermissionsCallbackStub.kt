/*
 * Receives the result of a revoke-all-permissions call over Binder and settles the future of the
 * RevokeAllPermissionsCallback that subclasses this stub; the cast fails at runtime for any other
 * subclass. onTransact checks the interface token and answers descriptor queries. Code 1 completes
 * the future with Unit, code 2 fails it with an exception mapped from an ErrorStatus, and any
 * other code goes to Binder.
 */
package app.health.callbacks

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException
import androidx.health.platform.client.error.ErrorStatus
import app.callbacks.RevokeAllPermissionsCallback
import app.errors.ErrorStatusMapper

abstract class RevokeAllPermissionsCallbackStub : Binder(), IInterface {
    final override fun asBinder(): IBinder {
        return this
    }

    @Throws(RemoteException::class)
    public final override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        val errorStatus: ErrorStatus?
        // Calls in the user transaction range carry the interface token.
        if (1 <= code && code < 16777216) {
            // Throws SecurityException when the parcel's token differs from this descriptor.
            data.enforceInterface("androidx.health.platform.client.service.IRevokeAllPermissionsCallback")
        }
        // Interface descriptor query.
        if (code == 1598968902) {
            reply!!.writeString("androidx.health.platform.client.service.IRevokeAllPermissionsCallback")
            return true
        } else if (code != 1) {
            if (code != 2) {
                return super.onTransact(code, data, reply, flags)
            }
            // A nonzero int flag precedes a written ErrorStatus, so the flag is read first.
            if (data.readInt() != 0) {
                errorStatus = ErrorStatus.CREATOR.createFromParcel(data)
            } else {
                errorStatus = null
            }
            (this as RevokeAllPermissionsCallback).resultFuture.setException(ErrorStatusMapper.toException(errorStatus!!))
            return true
        } else {
            (this as RevokeAllPermissionsCallback).resultFuture.set(Unit)
            return true
        }
    }
}
