/*
 * Compares by right.compareTo(left), so larger values sort first, and reversed() hands back the
 * shared NaturalOrder instance.
 */
package app.ordering

class ReverseOrder : Comparator<Comparable<Any>> {

    override fun compare(left: Comparable<Any>, right: Comparable<Any>): Int {
        return right.compareTo(left)
    }

    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrder.NATURAL

    companion object {

        @JvmField
        val REVERSE = ReverseOrder()

    }

}
