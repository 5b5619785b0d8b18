package rowmappers

import android.database.Cursor
import com.cyvavel.caloriecounter.core.persistance.sql.CursorFetcher
import com.cyvavel.caloriecounter.core.water.DrinkSize
import app.internal.h
import org.joda.time.DateTime
import waterintake.WaterIntake

/**
 * Reads one `water_intake` row (_id, remote_id, intake, intake_date as epoch millis, intake_size
 * as liters) into a [WaterIntake].
 */
class WaterIntakeRowMapper : CursorFetcher<WaterIntake> {
    override fun fetch(cursor: Cursor): WaterIntake = WaterIntake(
        id = h.getIntOrNull(cursor, "_id"),
        remoteId = h.getStringOrNull(cursor, "remote_id"),
        intake = h.getInt(cursor, "intake"),
        size = DrinkSize.fromVolume(h.getDouble(cursor, "intake_size")),
        date = DateTime(h.getLong(cursor, "intake_date"))
    )
}
