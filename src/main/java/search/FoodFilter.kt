package search

import com.cyvavel.caloriecounter.core.utils.language.Language

/**
 * What a food search asks for; a null field does not narrow the search. [category] is the food
 * type (foods.food_type), [origin] where the food comes from (0 predefined, 1 recipe, 2 barcode).
 * Deleted foods are left out unless [deleted] is changed.
 */
class FoodFilter {
    var name: String? = null
    var favorite: Boolean? = false
    var origin: Int? = null
    var category: Int? = null
    var language: Language? = null
    var deleted: Boolean? = false

    /** Length of [name] without surrounding blanks; 0 without a name. */
    fun trimmedNameLength(): Int = name?.trim()?.length ?: 0
}
