package cache

import android.content.ContentValues
import app.util.AppUtils
import com.cyvavel.caloriecounter.core.persistance.sql.DatabaseProvider
import social.SocialUser

/**
 * The users food was last shared with (table cached_users), offered before any search. The
 * newest is first.
 */
class UserCache(@JvmField val databaseProvider: DatabaseProvider) {

    /** Turns a SocialUser into a cached_users row. */
    @JvmField
    val userMapper = AppUtils(0)

    fun getCachedUsers(): List<SocialUser> {
        val users = ArrayList<SocialUser>()
        databaseProvider.database.query("cached_users", arrayOf("_id", "name", "photo_url"), null, null, null, null, "uts DESC")
            .use { cursor ->
                while (cursor.moveToNext()) {
                    users.add(SocialUser(cursor.getString(0), cursor.getString(1), cursor.getString(2)))
                }
            }
        return users
    }

    fun insert(table: String, values: ContentValues) {
        databaseProvider.database.insertOrThrow(table, null, values)
    }
}
