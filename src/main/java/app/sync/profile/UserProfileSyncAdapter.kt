/*
 * Syncs the user profile as one remote property under a per-user path. createDto copies the birth
 * date, weights, height, gender, activity level and tempo from stored profile data into a DTO
 * stamped with the last sync time, widening the numbers to Double. saveLocal writes a received DTO
 * back into profile preferences, one key per field.
 */
package app.sync.profile

import com.cyvavel.caloriecounter.core.backend.sync.properties.SyncProperty
import com.cyvavel.caloriecounter.core.backend.sync.properties.SyncablePropertyBDTO
import com.cyvavel.caloriecounter.core.backend.sync.properties.profile.UserSyncPropertyBDTO
import com.cyvavel.caloriecounter.core.persistance.pref.user.PreferencesProfileStorage
import com.cyvavel.caloriecounter.core.utils.dateToZonedDateTime
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date
import java.util.Locale

class UserProfileSyncAdapter(private val userPreferences: PreferencesProfileStorage) : SyncProperty<UserSyncPropertyBDTO> {

    override fun getPropertyClass(): Class<UserSyncPropertyBDTO> = UserSyncPropertyBDTO::class.java

    override fun toRemotePath(userUid: String): String = "/app/v1/sync/$userUid/properties/user-profile"

    override fun createDto(lastSync: ZonedDateTime): UserSyncPropertyBDTO {
        return with(userPreferences.profileData) {
            UserSyncPropertyBDTO(
                    birthDate = birthDate.dateToZonedDateTime(),
                    weight = currentWeight.toDouble(),
                    height = height.toDouble(),
                    desiredWeight = desiredWeight.toDouble(),
                    gender = gender,
                    activityLevel = activityLevel,
                    tempo = tempo,
                    updatedOn = lastSync
            )
        }
    }

    override fun saveLocal(bdto: UserSyncPropertyBDTO) {
        val propertyBDTO = bdto as UserSyncPropertyBDTO
        // The birth date is cut to its calendar date in the DTO's zone, then pinned to midnight in
        // the device zone. This drops the time and the offset: 1990-05-04T23:30+02:00 becomes
        // midnight of 1990-05-04 locally.
        val date: Date = Date.from(propertyBDTO.birthDate.toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant())
        // Most fields go through putValue under their own key, but the birth date is written
        // straight into the underlying preferences editor below.
        userPreferences.putValue(propertyBDTO.activityLevel, "pref_profile_activity_level")
        userPreferences.putValue(propertyBDTO.desiredWeight(), "pref_profile_desired_weight")
        userPreferences.putValue(propertyBDTO.weight(), "pref_profile_current_weight")
        userPreferences.putValue(propertyBDTO.gender, "pref_profile_gender")
        userPreferences.putValue(propertyBDTO.height(), "pref_profile_height")
        userPreferences.putValue(propertyBDTO.tempo, "pref_profile_tempo")
        // Stored as text in yyyy.MM.dd form with the default locale, for example 1990.05.04.
        // apply() updates memory at once and writes to disk in the background.
        userPreferences.preferences.edit().putString(
                "pref_profile_birth_date", SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(date)
        ).apply()
    }
}
