/*
 * Callback stub for delete-data calls: keeps the caller's SettableFuture in resultFuture and
 * registers itself under the IDeleteDataCallback descriptor.
 */
package app.callbacks

import app.health.callbacks.DeleteDataCallbackStub
import com.google.common.util.concurrent.SettableFuture as e_2
import kotlin.Unit as UnitAlias

class DeleteDataCallback(@JvmField val resultFuture: e_2<UnitAlias>) : DeleteDataCallbackStub() {

    init {
        attachInterface(this, "androidx.health.platform.client.service.IDeleteDataCallback")
    }
}
