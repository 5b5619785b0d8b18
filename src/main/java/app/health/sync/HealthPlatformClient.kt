/*
 * Declares the health-platform client calls: insert with upserts and deletes, read, delete, and
 * check granted or requested permissions, each returning com.google.common.util.concurrent.e_2.
 */
package app.health.sync

import androidx.health.platform.client.proto.i0_2

interface HealthPlatformClient {
    fun insertRecords(upserts: ArrayList<*>, deletes: ArrayList<*>): com.google.common.util.concurrent.e_2
    fun getGrantedPermissions(): com.google.common.util.concurrent.e_2
    fun readRecords(request: ArrayList<*>): com.google.common.util.concurrent.e_2
    fun deleteRecords(request: i0_2): com.google.common.util.concurrent.e_2
    fun getPermissionStatus(permissions: MutableSet<*>): com.google.common.util.concurrent.e_2
}
