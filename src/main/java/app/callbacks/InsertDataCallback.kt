/*
 * Callback stub for insert-data calls that holds a SettableFuture of a string list; init registers
 * it under IInsertDataCallback.
 */
package app.callbacks

import app.health.callbacks.InsertDataCallbackStub
import com.google.common.util.concurrent.SettableFuture as e_2

class InsertDataCallback(@JvmField val resultFuture: e_2<MutableList<String?>?>) :
    InsertDataCallbackStub() {
    init {
        this.attachInterface(this, "androidx.health.platform.client.service.IInsertDataCallback")
    }
}
