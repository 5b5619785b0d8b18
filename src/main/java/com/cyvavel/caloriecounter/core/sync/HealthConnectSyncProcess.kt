/*
 * Copies the app's locally stored consumptions, water intakes and weights into Health Connect. It
 * covers a window that runs from the start of the day of a given timestamp to the end of today.
 * For each data type whose permission is granted, it reads the records that the app's own data
 * origin already stored in that window and deletes those whose client record id matches no local
 * row. It then upserts every local row under a stable client record id, with a version one higher
 * than the stored one. The three per-type passes share the same window and zone offset, and `sync`
 * combines their results.
 */
package com.cyvavel.caloriecounter.core.sync

import android.os.RemoteException
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.MealType
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.metadata.DataOrigin
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.health.connect.client.units.Energy
import androidx.health.connect.client.units.Mass
import androidx.health.connect.client.units.Volume
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.core.macronutrition.ratio.Metric
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.water.WaterIntakeRepository
import com.cyvavel.caloriecounter.core.persistance.sql.weight.PersistentWeightRepository
import com.cyvavel.caloriecounter.core.utils.dateToZonedDateTime
import com.cyvavel.caloriecounter.core.utils.endOfDay
import com.cyvavel.caloriecounter.core.utils.jodaToInstant
import com.cyvavel.caloriecounter.core.utils.jodaToZonedDateTime
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import com.cyvavel.caloriecounter.ui.utils.HealthConnectUtil
import org.joda.time.DateTime
import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlin.reflect.KClass

/**
 * Holds the three repositories that supply local rows; no other state is kept between calls, so
 * everything a sync needs arrives through the `sync` parameters.
 */
class HealthConnectSyncProcess(
    private val dailyNutrientsFetcher: ConsumptionRepository,
    private val waterIntakeRegistry: WaterIntakeRepository,
    private val weightRepository: PersistentWeightRepository
) {

    companion object {}

    /**
     * Returns true unless a permitted type fails while writing. A type without permission is
     * skipped and counts as success, so with nutrition granted but failing and hydration not
     * granted, the result is false.
     */
    suspend fun sync(
        client: HealthConnectClient,
        syncFromTimestamp: Long
    ): Boolean {
        // Snaps the start back to midnight, so a timestamp at 15:30 still re-syncs that whole day,
        // measured in Joda's default zone.
        val startTime = DateTime(syncFromTimestamp).withTimeAtStartOfDay()
        val endTime = DateTime.now().endOfDay()
        // One offset, taken from the current moment, is stamped on every record, whatever offset
        // was in force on the record's own date.
        val zoneOffset = ZonedDateTime.now().offset

        // Permissions are fetched once and reused for all three checks.
        val grantedPermissions = client.permissionController.getGrantedPermissions()
        Logger.debug(HealthConnectSyncProcess::class, "Granted permissions: $grantedPermissions")

        // Starts true so that a missing permission does not turn the overall result false.
        var canSyncNutrition = true
        if (HealthConnectUtil.hcHasPermission(grantedPermissions, NutritionRecord::class)) {
            val success = syncNutritionRecords(client, startTime, endTime, zoneOffset)
            canSyncNutrition = success
        }

        var canSyncHydration = true
        if (HealthConnectUtil.hcHasPermission(grantedPermissions, HydrationRecord::class)) {
            val success = syncHydrationRecords(client, startTime, endTime, zoneOffset)
            canSyncHydration = success
        }

        var canSyncWeight = true
        if (HealthConnectUtil.hcHasPermission(grantedPermissions, WeightRecord::class)) {
            val success = syncWeightRecords(client, startTime, endTime, zoneOffset)
            canSyncWeight = success
        }

        // All three passes have already run before this line, so a failure in nutrition does not
        // stop hydration or weight from syncing.
        return canSyncNutrition && canSyncHydration && canSyncWeight
    }

    /**
     * Deletes by the Health Connect record id in `metadata.id`; the client-id list is left empty,
     * so only that single record is removed.
     */
    private suspend fun deleteRecord(client: HealthConnectClient, recordType: KClass<out Record>, record: Record) {
        Logger.debug(
            HealthConnectSyncProcess::class,
            "Deleting ${record::class.simpleName} with id=${record.metadata.id} and recordId=${record.metadata.clientRecordId}"
        )
        client.deleteRecords(
            recordType,
            listOf(record.metadata.id),
            emptyList()
        )
    }

    /**
     * Collects every page until the page token comes back null. The request is restricted to the
     * window and to the app's own data origin, so records written by other apps are never read,
     * and therefore never deleted.
     */
    private suspend fun <T : Record> readRecords(
        client: HealthConnectClient,
        recordType: KClass<T>,
        startTime: DateTime,
        endTime: DateTime
    ): List<T> {
        return try {
            val records = mutableListOf<T>()
            var pageToken: String? = null
            do {
                val response = client.readRecords(
                    ReadRecordsRequest(
                        recordType,
                        TimeRangeFilter.between(startTime.jodaToInstant(), endTime.jodaToInstant()),
                        setOf(DataOrigin("com.cyvavel.caloriecounter")),
                        pageToken = pageToken
                    )
                )
                records += response.records
                pageToken = response.pageToken
            } while (pageToken != null)
            records
        } catch (remote: RemoteException) {
            Logger.warn(
                HealthConnectSyncProcess::class,
                "A HealthConnect RemoteException occurred while trying to read ${recordType.simpleName} from $startTime - $endTime. This will be interpreted as no records exist.",
                remote
            )
            // With an empty result, nothing is deleted, and every upserted record gets version 0
            // because no stored version is found.
            emptyList()
        }
    }

    /**
     * The order matters: local rows and stored records are both read before any deletion, so the
     * deletion check compares against the state at the start of the pass.
     */
    private suspend fun syncHydrationRecords(
        client: HealthConnectClient,
        startTime: DateTime,
        endTime: DateTime,
        zoneOffset: ZoneOffset
    ): Boolean {
        val waterIntakes = waterIntakeRegistry.getIntakesBetween(startTime, endTime)
        val records = mutableListOf<HydrationRecord>()

        val oldRecords = readRecords(client, HydrationRecord::class, startTime, endTime)

        // Remove recordIds that no longer exist in the database
        val idsThatShouldExist = waterIntakes.map { "hydration_${it.id}" }.toSet()

        // A stored record with a null client record id is also deleted, since null is never in the
        // set.
        val idsToDelete = oldRecords.filter { it.metadata.clientRecordId !in idsThatShouldExist }
        for (recordToDelete in idsToDelete) {
            deleteRecord(client, HydrationRecord::class, recordToDelete)
        }

        for (intake in waterIntakes) {
            val recordId = "hydration_${intake.id}"
            // Linear search for each intake, so the cost grows with intakes times stored records.
            val oldRecord = oldRecords.firstOrNull { it.metadata.clientRecordId == recordId }
            // A stored version of 3 yields 4, and a missing record yields 0; the higher version
            // lets Health Connect replace the record that shares this client id.
            val version = oldRecord?.metadata?.clientRecordVersion?.plus(1) ?: 0L

            // A row with a null date throws here, and this pass has no catch around it, so the
            // whole sync fails.
            val intakeDate = intake.date!!
            // Each intake becomes a 10-minute interval that ends at the intake time; its volume is
            // the size's volume times the intake count, so 0.25 × 2 gives 0.5 litres.
            records += HydrationRecord(
                startTime = intakeDate.jodaToZonedDateTime().minusMinutes(10).toInstant(),
                startZoneOffset = zoneOffset,
                endTime = Instant.ofEpochMilli(intakeDate.millis),
                endZoneOffset = zoneOffset,
                volume = Volume.liters(intake.size.volume() * intake.intake),
                metadata = Metadata.unknownRecordingMethod(
                    clientRecordId = recordId,
                    clientRecordVersion = version
                )
            )
        }

        Logger.debug(HealthConnectSyncProcess::class, "Will upsert ${records.size} of ${HydrationRecord::class.simpleName}")

        return if (records.isEmpty()) {
            Logger.debug(HealthConnectSyncProcess::class, "There are no ${HydrationRecord::class.simpleName} records to upsert")
            true
        } else {
            try {
                // Inserts at most 500 records per call, so 1200 records go as 500, 500 and 200. If
                // a later chunk throws, earlier chunks stay written, yet the result is false.
                for (group in records.chunked(500)) {
                    val result = client.insertRecords(group)
                    Logger.debug(HealthConnectSyncProcess::class, "Upserted ${result.recordIdsList.size} out of ${group.size} ${HydrationRecord::class.simpleName} records in HealthConnect, first 5 ids=${result.recordIdsList.take(5)}")
                }
                true
            } catch (error: Exception) {
                Logger.error(HealthConnectSyncProcess::class, "Failed to write ${records.size} ${HydrationRecord::class.simpleName} records to HealthConnect", error)
                false
            }
        }
    }

    /**
     * Follows the same read, delete, build and insert sequence as the hydration pass, keyed by the
     * consumption's internal id.
     */
    private suspend fun syncNutritionRecords(
        client: HealthConnectClient,
        startTime: DateTime,
        endTime: DateTime,
        zoneOffset: ZoneOffset
    ): Boolean {
        val consumptions = dailyNutrientsFetcher.getConsumptionsBetween(startTime, endTime)
        val records = mutableListOf<NutritionRecord>()

        val oldRecords = readRecords(client, NutritionRecord::class, startTime, endTime)

        // Remove recordIds that no longer exist in the database
        val idsThatShouldExist = consumptions.map { "nutrition_${it.internalId}" }.toSet()

        val idsToDelete = oldRecords.filter { it.metadata.clientRecordId !in idsThatShouldExist }
        for (recordToDelete in idsToDelete) {
            deleteRecord(client, NutritionRecord::class, recordToDelete)
        }

        for (consumption in consumptions) {
            // Fills in the facts before mapping them, so the totals below come from the completed
            // facts; a null result from `withFacts` throws.
            val completeConsumption = consumption.withFacts<Consumption>(consumption.facts.complete())!!
            val recordId = "nutrition_${consumption.internalId}"
            val oldRecord = oldRecords.firstOrNull { it.metadata.clientRecordId == recordId }
            val version = oldRecord?.metadata?.clientRecordVersion?.plus(1) ?: 0L

            val consumptionDate = completeConsumption.date
            // Each consumption spans the 10 minutes before its date. Fat energy is derived by
            // converting the fat nutrient to calories, and each detailed field stays null when the
            // source value is absent, so Health Connect stores no value for it.
            records += NutritionRecord(
                startTime = consumptionDate.dateToZonedDateTime().minusMinutes(10).toInstant(),
                startZoneOffset = zoneOffset,
                endTime = Instant.ofEpochMilli(consumptionDate.time),
                endZoneOffset = zoneOffset,
                energy = Energy.kilocalories(completeConsumption.facts.calories),
                protein = Mass.grams(completeConsumption.facts.protein),
                energyFromFat = Energy.kilocalories(completeConsumption.facts.macroFacts.fatNutrient.convertTo(Metric.CALORIE)),
                totalFat = Mass.grams(completeConsumption.facts.fat),
                saturatedFat = completeConsumption.facts.detailedFacts.fats.saturated?.let { Mass.grams(it) },
                monounsaturatedFat = completeConsumption.facts.detailedFacts.fats.monounsaturated?.let { Mass.grams(it) },
                polyunsaturatedFat = completeConsumption.facts.detailedFacts.fats.polyunsaturated?.let { Mass.grams(it) },
                transFat = completeConsumption.facts.detailedFacts.fats.trans?.let { Mass.grams(it) },
                totalCarbohydrate = Mass.grams(completeConsumption.facts.carbs),
                sugar = completeConsumption.facts.detailedFacts.carbohydrates.sugar?.let { Mass.grams(it) },
                dietaryFiber = completeConsumption.facts.detailedFacts.carbohydrates.fiber?.let { Mass.grams(it) },
                sodium = completeConsumption.facts.detailedFacts.other.sodium?.let { Mass.grams(it) },
                cholesterol = completeConsumption.facts.detailedFacts.other.cholesterol?.let { Mass.grams(it) },
                mealType = when (completeConsumption.consumptionType) {
                    // Each consumption type maps to the Health Connect meal type of the same name.
                    ConsumptionType.BREAKFAST -> MealType.MEAL_TYPE_BREAKFAST
                    ConsumptionType.LUNCH -> MealType.MEAL_TYPE_LUNCH
                    ConsumptionType.DINNER -> MealType.MEAL_TYPE_DINNER
                    ConsumptionType.SNACK -> MealType.MEAL_TYPE_SNACK
                },
                metadata = Metadata.unknownRecordingMethod(
                    clientRecordId = recordId,
                    clientRecordVersion = version
                )
            )
        }

        Logger.debug(HealthConnectSyncProcess::class, "Will upsert ${records.size} of ${NutritionRecord::class.simpleName}")

        // An empty list skips the insert entirely and counts as success, even if deletions
        // happened above.
        return if (records.isEmpty()) {
            Logger.debug(HealthConnectSyncProcess::class, "There are no ${NutritionRecord::class.simpleName} records to upsert")
            true
        } else {
            try {
                // Same 500-record chunking as hydration; partial writes are possible when a later
                // chunk fails.
                for (group in records.chunked(500)) {
                    val result = client.insertRecords(group)
                    Logger.debug(HealthConnectSyncProcess::class, "Upserted ${result.recordIdsList.size} out of ${group.size} ${NutritionRecord::class.simpleName} records in HealthConnect, first 5 ids=${result.recordIdsList.take(5)}")
                }
                true
            } catch (error: Exception) {
                Logger.error(HealthConnectSyncProcess::class, "Failed to write ${records.size} ${NutritionRecord::class.simpleName} records to HealthConnect", error)
                false
            }
        }
    }

    /**
     * Same pass structure as the other two types, keyed by the weight row's id.
     */
    private suspend fun syncWeightRecords(
        client: HealthConnectClient,
        startTime: DateTime,
        endTime: DateTime,
        zoneOffset: ZoneOffset
    ): Boolean {
        // The weights are walked twice, once to build the id set and once to build records.
        val weights = weightRepository.getWeightsBetween(startTime, endTime).recordSequence
        val records = mutableListOf<WeightRecord>()

        val oldRecords = readRecords(client, WeightRecord::class, startTime, endTime)

        // Remove recordIds that no longer exist in the database
        val idsThatShouldExist = weights.map { "weight_${it.id}" }.toSet()

        val idsToDelete = oldRecords.filter { it.metadata.clientRecordId !in idsThatShouldExist }
        for (recordToDelete in idsToDelete) {
            deleteRecord(client, WeightRecord::class, recordToDelete)
        }

        for (weight in weights) {
            val recordId = "weight_${weight.id}"
            val oldRecord = oldRecords.firstOrNull { it.metadata.clientRecordId == recordId }
            val version = oldRecord?.metadata?.clientRecordVersion?.plus(1) ?: 0L

            val weightDate = weight.date
            // A weight is an instant reading rather than an interval, so no 10-minute offset
            // applies; the stored value is widened to a Double in kilograms.
            records += WeightRecord(
                time = weightDate.jodaToZonedDateTime().toInstant(),
                zoneOffset = zoneOffset,
                weight = Mass.kilograms(weight.weight.toDouble()),
                metadata = Metadata.unknownRecordingMethod(
                    clientRecordId = recordId,
                    clientRecordVersion = version
                )
            )
        }

        Logger.debug(HealthConnectSyncProcess::class, "Will upsert ${records.size} of ${WeightRecord::class.simpleName}")

        // Nothing to upsert counts as success, regardless of any deletions made above.
        return if (records.isEmpty()) {
            Logger.debug(HealthConnectSyncProcess::class, "There are no ${WeightRecord::class.simpleName} records to upsert")
            true
        } else {
            try {
                // Weights are written in chunks of at most 500, as with the other types.
                for (group in records.chunked(500)) {
                    val result = client.insertRecords(group)
                    Logger.debug(HealthConnectSyncProcess::class, "Upserted ${result.recordIdsList.size} out of ${group.size} ${WeightRecord::class.simpleName} records in HealthConnect, first 5 ids=${result.recordIdsList.take(5)}")
                }
                true
            } catch (error: Exception) {
                Logger.error(HealthConnectSyncProcess::class, "Failed to write ${records.size} ${WeightRecord::class.simpleName} records to HealthConnect", error)
                false
            }
        }
    }
}
