/*
 * Callback stub for filter-granted-permissions calls that keeps a SettableFuture for a set of b0_2
 * values and, when constructed, registers itself under the IFilterGrantedPermissionsCallback
 * descriptor.
 */
package app.callbacks

import androidx.health.platform.client.proto.PermissionProto.Permission as b0_2
import app.health.callbacks.FilterGrantedPermissionsCallbackStub
import com.google.common.util.concurrent.SettableFuture as e_2

class FilterGrantedPermissionsCallback(@JvmField val resultFuture: e_2<MutableSet<b0_2?>?>) :
    FilterGrantedPermissionsCallbackStub() {

    init {
        attachInterface(this, "androidx.health.platform.client.service.IFilterGrantedPermissionsCallback")
    }
}
