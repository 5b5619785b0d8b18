package com.cyvavel.caloriecounter.core.persistance.sql.water

import android.content.ContentValues
import app.functions.OneArgFunction
import waterintake.WaterIntake

/**
 * Maps a [WaterIntake] domain object into [ContentValues] columns matching the `water_intake` table schema.
 */
internal object WaterIntakeValuesMapper : OneArgFunction<WaterIntake, ContentValues> {
    /**
     * `_id` and `updated` are not set here; callers add `updated` themselves.
     */
    override fun invoke(waterIntake: WaterIntake): ContentValues = ContentValues().apply {
        put("remote_id", waterIntake.remoteId)
        put("intake", waterIntake.intake)
        // Throws on a null date. Epoch millis let the day-range queries compare plain numbers.
        put("intake_date", waterIntake.date!!.millis)
        put("intake_size", waterIntake.size.volume())
    }
}
