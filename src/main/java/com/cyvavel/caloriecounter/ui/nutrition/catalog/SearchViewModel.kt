/*
 * Holds the current food filter and publishes matching food summaries through results. query is
 * lateinit, so it must be assigned before isEmptyQuery, saveQuery or runSearch. runSearch casts
 * foodSearch to LiveFoodSearch, queries its repository's foods table with a selection built from
 * the filter, and posts the rows. saveQuery and queryFromBundle round-trip the filter through a
 * Bundle under fixed keys.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository2
import com.cyvavel.caloriecounter.core.persistance.sql.food.LiveFoodSearch
import com.cyvavel.caloriecounter.core.utils.language.Language
import search.FoodFilter
import search.FoodFilters
import search.FoodNameComparator
import search.FoodSearch
import search.FoodSummary
import java.util.Collections

class SearchViewModel(
    val foodSearch: FoodSearch, 
    val consumptionTracker: ConsumptionRepository2
) : ViewModel() {
    lateinit var query: FoodFilter
    val results: MutableLiveData<List<FoodSummary>> = MutableLiveData()
    
    fun getFood(id: String): Food {
        // Throws if foodSearch is not a LiveFoodSearch or if no food exists for the id.
        return (foodSearch as LiveFoodSearch).repository.loadFood(id)!!
    }
    
    fun isEmptyQuery(): Boolean {
        // Never consider favorites-only queries as empty
        val query = this.query
        // Requires favorite to be non-null here, whereas saveQuery and runSearch treat null as
        // false.
        if (query.favorite!!) return false
        val name = query.name ?: return true
        // Trims every character up to and including space, so a name of "   " counts as empty.
        return name.trim { it <= ' ' }.isEmpty()
    }
    
    fun saveQuery(outState: Bundle) {
        val query = this.query
        outState.putBoolean("f_fav", query.favorite ?: false)
        outState.putString("f_nme", query.name)
        // -1 stands for a null origin or category and is turned back into null by queryFromBundle.
        // For example, origin null is saved as -1 and restored as null.
        outState.putInt("f_orgn", query.origin ?: -1)
        outState.putInt("f_cat", query.category ?: -1)
        outState.putString("f_lang", query.language?.name)
    }
    
    fun runSearch() {
        val query = this.query
        val repo = foodSearch as LiveFoodSearch
        val dao = repo.repository

        // With no name, origin or category, results are cleared unless favorite is true. For
        // example, a blank query with favorite set to true still lists all favorites.
        if (query.trimmedNameLength() == 0 && query.origin == null && query.category == null) {
            val favorite = query.favorite
            if (favorite == null || !favorite) {
                results.value = emptyList()
                return
            }
        }

        val columns = arrayOf("_id", "name", "food_type", "favorite")
        val sb = FoodFilters.toSelection(query)
        // This test is on the untrimmed name, so a name of only spaces takes the second branch
        // rather than the name-ordered one.
        val isEmptySearch = query.name == null || query.name!!.isEmpty()

        val foods = if (isEmptySearch) {
            dao
                .queryTable(dao.tables.foods, columns, sb.whereClause, sb.whereArgs, "name ASC")
                .use { cursor ->
                    val rows = mutableListOf<FoodSummary>()
                    val fetcher = dao.definitionRows
                    while (cursor.moveToNext()) rows.add(fetcher.fetch(cursor))
                    rows
                }
        } else {
            dao
                .queryTable(dao.tables.foods, columns, sb.whereClause, sb.whereArgs)
                .use { cursor ->
                    val rows = mutableListOf<FoodSummary>()
                    val fetcher = dao.definitionRows
                    while (cursor.moveToNext()) rows.add(fetcher.fetch(cursor))
                    // Together the two conditions sort whenever the trimmed name is longer than 2
                    // and there are at most 250 rows. "apple" with 120 rows is sorted by
                    // FoodNameComparator; with 300 rows, the cursor's order is kept.
                    if (query.trimmedNameLength() > 2) {
                        if (rows.size <= 50) Collections.sort(rows, FoodNameComparator(query.name!!))
                        else if (query.trimmedNameLength() >= 3 && rows.size <= 250) Collections.sort(rows, FoodNameComparator(query.name!!))
                    }
                    rows
                }
        }
        // LiveData value assignment must run on the main thread, so runSearch has to be called
        // there.
        results.value = foods
    }

    companion object {
        // When set, the next resume clears the search field instead of rerunning the search
        var pendingSearchReset: Boolean = false

        /**
         * A null bundle yields a default filter with nothing restored.
         */
        fun queryFromBundle(bundle: Bundle?): FoodFilter {
            if (bundle == null) {
                return FoodFilter()
            }

            val query = FoodFilter()
            // getBoolean defaults to false, so favorite is never null after a restore. A missing
            // f_orgn or f_cat key gives 0, which is kept rather than mapped to null.
            query.favorite = bundle.getBoolean("f_fav")
            query.name = bundle.getString("f_nme")
            query.origin = bundle.getInt("f_orgn").takeIf { it != -1}
            query.category = bundle.getInt("f_cat").takeIf { it != -1}
            // Language.valueOf throws on a name that is not an enum constant.
            query.language = bundle.getString("f_lang")?.let { Language.valueOf(it) }
            return query
        }
    }
}
