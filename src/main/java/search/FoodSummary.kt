package search

/**
 * One row of a food search result: the food's id, food type (category), name and favorite flag.
 */
class FoodSummary(
    @JvmField val id: String,
    @JvmField val foodType: Int,
    @JvmField val name: String,
    @JvmField var favorite: Boolean,
)
