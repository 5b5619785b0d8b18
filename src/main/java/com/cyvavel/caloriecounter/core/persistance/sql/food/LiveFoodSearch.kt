/*
 * Answers small queries against the foods table through FoodRepository: whether any food of
 * category 20 exists, and setting a food's favorite flag. The favorite write runs in a coroutine,
 * so setFavorite returns before the row changes.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.food

import android.content.ContentValues
import android.provider.BaseColumns
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import search.FoodFilter
import search.FoodFilters
import search.FoodSearch

class LiveFoodSearch(val repository: FoodRepository) : FoodSearch {

    fun hasFoods(): Boolean {
        val projection = arrayOf(BaseColumns._ID)
        val filter = FoodFilter()
        filter.category = 20
        val selection = FoodFilters.toSelection(filter)
        val cursor = repository.queryTable(repository.tables.foods,
                projection,
                selection.whereClause,
                selection.whereArgs)
        // Any non-zero count means a matching food exists.
        val hasFoods = cursor.count != 0
        cursor.close()
        return hasFoods
    }

    fun setFavorite(id: String, favorite: Boolean) {
        // GlobalScope.launch returns at once, so a read of the food right after this call may
        // still see the old favorite value.
        GlobalScope.launch {
            val whereArgs = arrayOf(id)
            val cv = ContentValues(2)
            cv.put("favorite", favorite)
            // The updated flag is set in the same write as the favorite change, which marks the
            // row as modified.
            cv.put("updated", true)
            repository.runInTransaction { db -> db.update(repository.tables.foods, cv, BaseColumns._ID + " = ?", whereArgs) }
        }
    }
}
