/*
 * Callback stub for revoke-all-permissions calls that keeps a SettableFuture of Unit and registers
 * itself under the IRevokeAllPermissionsCallback descriptor when constructed.
 */
package app.callbacks

import app.health.callbacks.RevokeAllPermissionsCallbackStub
import com.google.common.util.concurrent.SettableFuture as e_2
import kotlin.Unit as UnitAlias

class RevokeAllPermissionsCallback(@JvmField val resultFuture: e_2<UnitAlias>) : RevokeAllPermissionsCallbackStub() {

    init {
        this.attachInterface(this, "androidx.health.platform.client.service.IRevokeAllPermissionsCallback")
    }
}
