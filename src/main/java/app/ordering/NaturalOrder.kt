/*
 * Compares two values by their own compareTo, and reversed() returns the shared ReverseOrder
 * instance instead of wrapping this one.
 */
package app.ordering

class NaturalOrder : Comparator<Comparable<Any>> {

    override fun compare(left: Comparable<Any>, right: Comparable<Any>): Int {
        return left.compareTo(right)
    }

    override fun reversed(): Comparator<Comparable<Any>> = ReverseOrder.REVERSE

    companion object {

        @JvmField
        val NATURAL = NaturalOrder()

    }

}
