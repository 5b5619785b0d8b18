package search

/**
 * Turns a [FoodFilter] into a where clause over the foods table.
 */
object FoodFilters {

    /** A where clause and its arguments; an empty clause selects every row. */
    class Selection(val whereClause: String, val whereArgs: Array<String>)

    /**
     * The name matches anywhere in the food's name; the other set fields must match exactly, and
     * favorite only narrows the search when true.
     */
    @JvmStatic
    fun toSelection(filter: FoodFilter): Selection {
        val clauses = ArrayList<String>()
        val args = ArrayList<String>()
        val name = filter.name?.trim()
        if (!name.isNullOrEmpty()) {
            clauses.add("name LIKE ?")
            args.add("%$name%")
        }
        if (filter.favorite == true) {
            clauses.add("favorite = ?")
            args.add("1")
        }
        filter.origin?.let {
            clauses.add("origin = ?")
            args.add(it.toString())
        }
        filter.category?.let {
            clauses.add("food_type = ?")
            args.add(it.toString())
        }
        filter.language?.let {
            clauses.add("lang = ?")
            args.add(it.code())
        }
        filter.deleted?.let {
            clauses.add("deleted = ?")
            args.add(if (it) "1" else "0")
        }
        return Selection(clauses.joinToString(" AND "), args.toTypedArray())
    }
}
