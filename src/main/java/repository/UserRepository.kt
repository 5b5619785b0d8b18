package repository

import com.cyvavel.caloriecounter.core.persistance.sql.DatabaseProvider
import com.cyvavel.caloriecounter.core.persistance.sql.PersistentRepository

/**
 * Empties whole tables of the user's data (the login clears the previous user's rows with it).
 */
class UserRepository(databaseProvider: DatabaseProvider) : PersistentRepository(databaseProvider) {
    fun clearTable(table: String) {
        databaseProvider.database.delete(table, null, null)
    }
}
