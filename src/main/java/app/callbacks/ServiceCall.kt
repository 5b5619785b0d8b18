/*
 * Sends one of two Health Connect requests to the remote service, chosen by kind. Each request
 * uses the request context of the CalorieService in owner and a callback stub that wraps
 * resultFuture. perform instead loads events for a DataKey from the ViewController's store.
 */
package app.callbacks

import android.os.IInterface
import android.os.RemoteException
import androidx.health.platform.client.permission.Permission
import androidx.health.platform.client.proto.b0_2
import androidx.health.platform.client.request.ReadDataRangeRequest
import app.callbacks3.ServiceCallback
import app.events.Guard
import app.health.callbacks.RemoteService
import app.init.DataKey
import app.tasks2.ViewController
import com.google.common.util.concurrent.e_2
import com.cyvavel.caloriecounter.ui.date.diary.MoveConsumptionDialog

// kind 0 filters granted permissions, any other kind reads a data range
class ServiceCall(
    @JvmField val kind: Int,
    @JvmField val owner: Any?,
    @JvmField val argument: Any?
) : ServiceCallback, Guard.ActionListener, MoveConsumptionDialog.MoveSingleCallback {

    @Suppress("UNCHECKED_CAST")
    @Throws(RemoteException::class)
    override fun execute(service: IInterface, resultFuture: e_2<*>) {
        val remote = service as RemoteService
        when (kind) {
            0 -> {
                val client = owner as CalorieService
                val permissions = argument as Set<*>
                val context = client.requestContext()
                // Each set element must be a b0_2; it is wrapped in a Permission and the results
                // are collected into a list.
                val list = permissions.map { Permission(it as b0_2) }.toList()
                remote.filterGrantedPermissions(
                    context,
                    list,
                    FilterGrantedPermissionsCallback(resultFuture as e_2<MutableSet<b0_2?>?>)
                )
            }
            else -> {
                // Every kind other than 0 lands here and expects a ReadDataRangeRequest.
                val client = owner as CalorieService
                val request = argument as ReadDataRangeRequest
                val context = client.requestContext()
                remote.readDataRange(context, request, ReadDataRangeCallback(resultFuture as e_2<androidx.health.platform.client.proto.m0_2?>))
            }
        }
    }

    override fun perform(): Any? {
        // perform ignores kind.
        return (owner as ViewController).store.loadEvents(argument as DataKey)
    }
}
