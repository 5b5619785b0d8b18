/*
 * Callback stub for read-data-range calls that holds a SettableFuture of m0_2; init registers it
 * under the IReadDataRangeCallback descriptor.
 */
package app.callbacks

import androidx.health.platform.client.proto.ResponseProto.ReadDataRangeResponse as m0_2
import app.health.callbacks.ReadDataRangeCallbackStub
import com.google.common.util.concurrent.SettableFuture as e_2

class ReadDataRangeCallback(@JvmField val resultFuture: e_2<m0_2?>) : ReadDataRangeCallbackStub() {
    init {
        this.attachInterface(this, "androidx.health.platform.client.service.IReadDataRangeCallback")
    }
}
