/*
 * Receives the outcome of a range read over Binder and settles the future of the
 * ReadDataRangeCallback that subclasses this stub; the cast fails at runtime for any other
 * subclass. onTransact checks the interface token and answers descriptor queries. Code 1 delivers
 * the response's proto, code 2 an ErrorStatus mapped to an exception, and any other code goes to
 * Binder.
 */
package app.health.callbacks

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException
import androidx.health.platform.client.error.ErrorStatus
import androidx.health.platform.client.response.ReadDataRangeResponse
import app.callbacks.ReadDataRangeCallback
import app.errors.ErrorStatusMapper

abstract class ReadDataRangeCallbackStub : Binder(), IInterface {
    final override fun asBinder(): IBinder {
        return this
    }

    @Throws(RemoteException::class)
    public final override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        val errorStatus: ErrorStatus?
        val readDataRangeResponse: ReadDataRangeResponse?
        // Calls in the user transaction range carry the interface token.
        if (1 <= code && code < 16777216) {
            // Throws SecurityException when the parcel's token differs from this descriptor,
            // before the payload is read.
            data.enforceInterface("androidx.health.platform.client.service.IReadDataRangeCallback")
        }
        // Interface descriptor query.
        if (code == 1598968902) {
            reply!!.writeString("androidx.health.platform.client.service.IReadDataRangeCallback")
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
            (this as ReadDataRangeCallback).resultFuture.setException(ErrorStatusMapper.toException(errorStatus!!))
            return true
        } else {
            // Success uses the same flag-then-parcelable layout, and the future receives the
            // response's proto object.
            if (data.readInt() != 0) {
                readDataRangeResponse = ReadDataRangeResponse.CREATOR.createFromParcel(data)
            } else {
                readDataRangeResponse = null
            }
            (this as ReadDataRangeCallback).resultFuture.set(readDataRangeResponse!!.proto)
            return true
        }
    }
}
