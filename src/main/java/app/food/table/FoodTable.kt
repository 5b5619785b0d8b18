/*
 * Bundles three strings into one value with data-class equality and copy.
 */
package app.food.table

data class FoodTable(
    @JvmField val foods: String,
    @JvmField val nutrients: String,
    @JvmField val definitions: String,
)
