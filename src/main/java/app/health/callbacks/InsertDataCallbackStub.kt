/*
 * Receives the outcome of an insert call over Binder and settles the future of the
 * InsertDataCallback that subclasses this stub; the cast fails at runtime for any other subclass.
 * onTransact checks the interface token and answers descriptor queries. Code 1 delivers the
 * inserted data point uids, code 2 an ErrorStatus mapped to an exception, and any other code goes
 * to Binder.
 */
package app.health.callbacks

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException
import androidx.health.platform.client.error.ErrorStatus
import androidx.health.platform.client.response.InsertDataResponse
import app.callbacks.InsertDataCallback
import app.errors.ErrorStatusMapper

abstract class InsertDataCallbackStub : Binder(), IInterface {
    final override fun asBinder(): IBinder {
        return this
    }

    @Throws(RemoteException::class)
    public final override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        val errorStatus: ErrorStatus?
        val insertDataResponse: InsertDataResponse?
        // Calls in the user transaction range carry the interface token.
        if (1 <= code && code < 16777216) {
            // Throws SecurityException when the parcel's token differs from this descriptor,
            // before the payload is read.
            data.enforceInterface("androidx.health.platform.client.service.IInsertDataCallback")
        }
        // Interface descriptor query.
        if (code == 1598968902) {
            reply!!.writeString("androidx.health.platform.client.service.IInsertDataCallback")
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
            (this as InsertDataCallback).resultFuture.setException(ErrorStatusMapper.toException(errorStatus!!))
            return true
        } else {
            // Success uses the same flag-then-parcelable layout; the future then gets a new
            // mutable list copied from the response's dataPointUids.
            if (data.readInt() != 0) {
                insertDataResponse = InsertDataResponse.CREATOR.createFromParcel(data)
            } else {
                insertDataResponse = null
            }
            (this as InsertDataCallback).resultFuture.set(insertDataResponse!!.dataPointUids.toMutableList())
            return true
        }
    }
}
