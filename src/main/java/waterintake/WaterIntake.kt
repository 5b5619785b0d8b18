package waterintake

import com.cyvavel.caloriecounter.core.water.DrinkSize
import org.joda.time.DateTime

/**
 * One day's water intake: [intake] drinks of [size]. [id] is the local row id (null until stored),
 * [remoteId] the server id (null until synced), [date] the day it belongs to.
 */
data class WaterIntake(
    val id: Int?,
    val remoteId: String?,
    val intake: Int,
    val size: DrinkSize,
    val date: DateTime?
)
