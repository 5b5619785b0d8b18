/*
 * Obtains a Health Connect client and checks which of the app's write permissions are granted.
 * getClient throws for two of the SDK statuses and otherwise builds a client. The two permission
 * checks compare permission strings against either a supplied set or the set the client's
 * permission controller reports as granted.
 */
package com.cyvavel.caloriecounter.ui.utils

import android.content.Context
import android.os.Build

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.impl.HealthConnectClientUpsideDownImpl
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.WeightRecord

import kotlin.reflect.KClass

object HealthConnectUtil {
    @JvmStatic
    fun getClient(context: Context): HealthConnectClient {
        val status =
            HealthConnectClient.getSdkStatus(
                context,
                "com.google.android.apps.healthdata",
            )
        // Status 1 and 2 throw, and any other status goes on to build a client.
        if (status == 1) {
            throw UnsupportedOperationException("SDK version too low or running in a profile")
        } else if (status == 2) {
            throw IllegalStateException("Service not available")
        } else {
            // On API 34 and up the client implementation is built directly from the context; below
            // that it is obtained for the named provider package.
            return if (Build.VERSION.SDK_INT >= 34) {
                HealthConnectClientUpsideDownImpl(context = context)
            } else {
                HealthConnectClient.getOrCreate(
                    context,
                    "com.google.android.apps.healthdata",
                )
            }
        }
    }

    @JvmStatic
    fun hcHasPermission(
        permissions: Set<String>,
        permissionKClass: KClass<out Record>,
    ): Boolean {
        val permission: String = HealthPermission.getWritePermission(permissionKClass)
        return permission in permissions
    }

    suspend fun isAnyPermissionGranted(healthConnectClient: HealthConnectClient): Boolean {
        val permissions: Set<String> =
            healthConnectClient
                .permissionController
                .getGrantedPermissions()
        // Returns on the first granted permission found in the required set, so an empty grant set
        // yields false.
        for (perm in permissions) {
            if (perm in REQUIRED_PERMISSIONS) {
                return true
            }
        }
        return false
    }

    val REQUIRED_PERMISSIONS: Set<String> =
        setOf(
            HealthPermission.getWritePermission(HydrationRecord::class),
            HealthPermission.getWritePermission(NutritionRecord::class),
            HealthPermission.getWritePermission(WeightRecord::class),
        )
}
