/*
 * Receives the outcome of a granted-permission filter call over Binder and settles the future of
 * the FilterGrantedPermissionsCallback that subclasses this stub; the cast fails at runtime for
 * any other subclass. Code 1 carries a Permission list, code 2 an ErrorStatus mapped to an
 * exception, and other codes go to Binder.
 */
package app.health.callbacks

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException
import androidx.health.platform.client.error.ErrorStatus
import androidx.health.platform.client.permission.Permission
import app.callbacks.FilterGrantedPermissionsCallback
import app.errors.ErrorStatusMapper

abstract class FilterGrantedPermissionsCallbackStub : Binder(), IInterface {
    final override fun asBinder(): IBinder {
        return this
    }

    @Throws(RemoteException::class)
    public final override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        val errorStatus: ErrorStatus?
        // Calls in the user transaction range carry the interface token.
        if (1 <= code && code < 16777216) {
            // Rejects the parcel with SecurityException when its token differs from this
            // descriptor.
            data.enforceInterface("androidx.health.platform.client.service.IFilterGrantedPermissionsCallback")
        }
        // Interface descriptor query.
        if (code == 1598968902) {
            reply!!.writeString("androidx.health.platform.client.service.IFilterGrantedPermissionsCallback")
            return true
        } else if (code != 1) {
            if (code != 2) {
                return super.onTransact(code, data, reply, flags)
            }
            // A nonzero int flag precedes a written ErrorStatus, so it is read first.
            if (data.readInt() != 0) {
                errorStatus = ErrorStatus.CREATOR.createFromParcel(data)
            } else {
                errorStatus = null
            }
            (this as FilterGrantedPermissionsCallback).resultFuture.setException(ErrorStatusMapper.toException(errorStatus!!))
            return true
        } else {
            // Each Permission is reduced to its proto and collected into a set, so two equal
            // protos in the list give one entry.
            val response = data.createTypedArrayList(Permission.CREATOR)
            (this as FilterGrantedPermissionsCallback).resultFuture.set(response.map { permission -> permission.proto }.toMutableSet())
            return true
        }
    }
}
