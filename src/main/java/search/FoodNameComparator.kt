package search

import java.util.Locale

/**
 * Orders search rows by how closely their name matches [query]: the name itself first, then names
 * that start with it, then names with a word that starts with it, then the rest; shorter names
 * first within each group.
 */
class FoodNameComparator(query: String) : Comparator<FoodSummary> {
    private val query = query.trim().lowercase(Locale.getDefault())

    private fun rank(name: String): Int {
        val lower = name.lowercase(Locale.getDefault())
        return when {
            lower == query -> 0
            lower.startsWith(query) -> 1
            lower.split(' ', ',', '-', '(').any { it.startsWith(query) } -> 2
            else -> 3
        }
    }

    override fun compare(a: FoodSummary, b: FoodSummary): Int {
        val byRank = rank(a.name).compareTo(rank(b.name))
        if (byRank != 0) return byRank
        val byLength = a.name.length.compareTo(b.name.length)
        return if (byLength != 0) byLength else a.name.compareTo(b.name)
    }
}
