package com.cyvavel.caloriecounter.ui.utils

import B0.l_2
import E0.f_2

import android.content.Context
import android.os.Build

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.impl.HealthConnectClientImpl
import androidx.health.connect.client.impl.HealthConnectClientUpsideDownImpl
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.WeightRecord

import kotlin.reflect.KClass

object HealthConnectUtil {
    @JvmStatic
    fun getClient(context: Context): HealthConnectClient {
        // This status check and the client built for older API levels both point at the same
        // provider package.
        val status =
            HealthConnectClient.getSdkStatus(
                context,
                "com.google.android.apps.healthdata",
            )
        // Statuses 1 and 2 throw; every other status yields a client.
        if (status == 1) {
            throw UnsupportedOperationException("SDK version too low or running in a profile")
        } else if (status == 2) {
            throw IllegalStateException("Service not available")
        } else {
            // From API level 34 the client is built from the context alone; older levels go
            // through the provider package configured below.
            return if (Build.VERSION.SDK_INT >= 34) {
                HealthConnectClientUpsideDownImpl(context = context)
            } else {
                HealthConnectClientImpl(
                    l_2(
                        context,
                        f_2().apply {
                            this.a = "com.google.android.apps.healthdata"
                        },
                    ),
                )
            }
        }
    }

    @JvmStatic
    fun hasPermission(
        permissions: Set<String>,
        permissionKClass: KClass<*>,
    ): Boolean {
        // Uses the same conversion as REQUIRED_PERMISSIONS, so a record class matches its entry
        // there.
        val permission: String = s0.a_2.a_3.a(permissionKClass)
        return permission in permissions
    }

    val HEALTH_DATA_PACKAGE: l0.a_2 = l0.a_2("com.google.android.apps.healthdata")

    /**
     * True as soon as one of the required permissions is granted, not only when all are; an empty
     * grant set gives false.
     */
    suspend fun isAnyPermissionGranted(healthConnectClient: HealthConnectClient): Boolean {
        val permissions: Set<String> =
            healthConnectClient
                .permissionController
                .getGrantedPermissions()
        for (perm in permissions) {
            if (perm in REQUIRED_PERMISSIONS) {
                return true
            }
        }
        return false
    }

    val REQUIRED_PERMISSIONS: Set<String> =
        setOf(
            s0.a_2.a_3.a(HydrationRecord::class),
            s0.a_2.a_3.a(NutritionRecord::class),
            s0.a_2.a_3.a(WeightRecord::class),
        )
}
