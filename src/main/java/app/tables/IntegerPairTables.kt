/*
 * Holds fixed integer-to-integer tables, each paired with an inverse that invert builds once, when
 * the object is first initialized. Each forward table is a read-only mapOf literal that iterates
 * in the order its pairs are listed. Its inverse is a LinkedHashMap keyed by the forward values,
 * kept in that same order. Properties initialize top to bottom, and each inverse reads only the
 * forward table declared just above it.
 */
package app.tables

/**
 * Bidirectional integer-to-integer lookup tables.
 *
 * Each forward map has an inverse map with keys and values swapped.
 */
object IntegerPairTables {

    // -------------------------------------------------------------------------
    // 6-entry table
    // -------------------------------------------------------------------------
    val sixEntryMap: Map<Int, Int> = mapOf(
        5 to 5, 1 to 1, 2 to 2, 3 to 3, 4 to 4, 6 to 6,
    )
    /**
     * The forward keys start at 5, so both this table and its inverse iterate 5, 1, 2, 3, 4, 6.
     * This changes only iteration order, not what any lookup returns.
     */
    val sixEntryInverseMap: LinkedHashMap<Int, Int> = invert(sixEntryMap)

    // -------------------------------------------------------------------------
    // 4-entry table
    // -------------------------------------------------------------------------
    val fourEntryMap: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3, 4 to 4,
    )
    /**
     * Every pair maps a number to itself, so the inverse holds exactly the same pairs as the
     * forward table.
     */
    val fourEntryInverseMap: LinkedHashMap<Int, Int> = invert(fourEntryMap)

    // -------------------------------------------------------------------------
    // 61-entry table
    // -------------------------------------------------------------------------
    val sixtyOneEntryMap: Map<Int, Int> = mapOf(
          0 to 58,   2 to 1,   4 to 2,   5 to 3,   8 to 4,   9 to 5,  10 to 6,
         11 to 7,  13 to 8,  14 to 9,  16 to 10,  25 to 60,
         26 to 11,  27 to 12,  28 to 13,  29 to 14,  31 to 15,  32 to 16,
         33 to 17,  34 to 18,  35 to 19,  36 to 20,  37 to 21,  38 to 22,  39 to 23,
         44 to 24,  46 to 25,  47 to 26,  48 to 27,  50 to 28,  51 to 29,  52 to 30,
         53 to 31,  54 to 61,  55 to 32,  56 to 33,  57 to 34,  58 to 35,  59 to 36,
         60 to 37,  61 to 38,  62 to 39,  63 to 40,  64 to 41,  65 to 42,  66 to 43,
         68 to 44,  69 to 59,  70 to 45,  71 to 46,  72 to 47,
         73 to 48,  74 to 49,  75 to 50,  76 to 51,  78 to 52,  79 to 53,  80 to 54,
         81 to 55,  82 to 56,  83 to 57,
    )
    /**
     * The inverse turns the dense values back into the sparse keys. Value 58 yields key 0, value 1
     * yields key 2, and value 60 yields key 25. Because the inverse follows forward order, its
     * keys iterate 58, 1, 2, and so on.
     */
    val sixtyOneEntryInverseMap: LinkedHashMap<Int, Int> = invert(sixtyOneEntryMap)

    // -------------------------------------------------------------------------
    // 7-entry table
    // -------------------------------------------------------------------------
    val sevenEntryMap: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3, 4 to 4, 5 to 5, 6 to 6, 7 to 7,
    )
    /**
     * Each pair maps a number to itself, so a lookup in either direction returns its argument for
     * 1 through 7.
     */
    val sevenEntryInverseMap: LinkedHashMap<Int, Int> = invert(sevenEntryMap)

    // -------------------------------------------------------------------------
    // 67-entry table
    // -------------------------------------------------------------------------
    val sixtySevenEntryMap: Map<Int, Int> = mapOf(
         1 to 26,   2 to 27,   3 to 28,   4 to  1,   5 to 29,
         6 to  2,   7 to  3,   8 to  4,   9 to 30,  10 to 31,
        11 to 32,  12 to 33,  13 to  5,  14 to  6,  15 to  7,  16 to  8,  17 to 34,
        18 to  9,  19 to 10,  20 to 11,  21 to 12,  22 to 13,  23 to 35,  24 to 62,
        25 to 36,  26 to 37,  27 to 38,  28 to 39,  29 to 40,  30 to 41,  31 to 42,
        32 to 43,  33 to 44,  34 to 45,  35 to 46,  36 to 47,  37 to 48,  38 to 64,
        39 to 67,  40 to 14,  41 to 49,  42 to 50,  43 to 51,  44 to 66,
        45 to 15,  46 to 16,  47 to 17,  48 to 52,  49 to 53,  50 to 54,  51 to 55,
        52 to 18,  53 to 19,  54 to 20,  55 to 57,  56 to 58,  57 to 59,  58 to 56,
        59 to 60,  60 to 21,  61 to 61,  62 to 22,  63 to 23,  64 to 24,  65 to 63,
        66 to 25,  67 to 65,
    )
    /**
     * Most pairs here differ between key and value. Forward 4 gives 1, and the inverse maps 1 back
     * to 4. Likewise, inverse lookup of 62 gives 24, and inverse lookup of 26 gives 1.
     */
    val sixtySevenEntryInverseMap: LinkedHashMap<Int, Int> = invert(sixtySevenEntryMap)

    // -------------------------------------------------------------------------
    // 3-entry table
    // -------------------------------------------------------------------------
    val threeEntryMapThree: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3,
    )
    /**
     * A lookup in either direction returns its argument for 1 through 3.
     */
    val threeEntryInverseMapThree: LinkedHashMap<Int, Int> = invert(threeEntryMapThree)

    // -------------------------------------------------------------------------
    // 4-entry table
    // -------------------------------------------------------------------------
    val fourEntryMapTwo: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3, 4 to 4,
    )
    val fourEntryInverseMapTwo: LinkedHashMap<Int, Int> = invert(fourEntryMapTwo)

    // -------------------------------------------------------------------------
    // 5-entry table
    // -------------------------------------------------------------------------
    val fiveEntryMap: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3, 4 to 4, 5 to 5,
    )
    /**
     * A lookup in either direction returns its argument for 1 through 5.
     */
    val fiveEntryInverseMap: LinkedHashMap<Int, Int> = invert(fiveEntryMap)

    // -------------------------------------------------------------------------
    // 3-entry table
    // -------------------------------------------------------------------------
    val threeEntryMap: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3,
    )
    val threeEntryInverseMap: LinkedHashMap<Int, Int> = invert(threeEntryMap)

    // -------------------------------------------------------------------------
    // 10-entry table
    // -------------------------------------------------------------------------
    val tenEntryMap: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3, 4 to 4, 5 to 5, 6 to 6, 7 to 7, 8 to 8, 9 to 9, 10 to 10,
    )
    /**
     * Keys and values coincide, so the inverse repeats all ten pairs in the same order.
     */
    val tenEntryInverseMap: LinkedHashMap<Int, Int> = invert(tenEntryMap)

    // -------------------------------------------------------------------------
    // 4-entry table
    // -------------------------------------------------------------------------
    val fourEntryMapThree: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3, 4 to 4,
    )
    val fourEntryInverseMapThree: LinkedHashMap<Int, Int> = invert(fourEntryMapThree)

    // -------------------------------------------------------------------------
    // 4-entry table
    // -------------------------------------------------------------------------
    val fourEntryMapFour: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3, 0 to 0,
    )
    /**
     * The 0 to 0 pair is listed last, so both maps iterate 1, 2, 3, 0. A lookup of 0 returns 0 in
     * either direction.
     */
    val fourEntryInverseMapFour: LinkedHashMap<Int, Int> = invert(fourEntryMapFour)

    // -------------------------------------------------------------------------
    // 3-entry table
    // -------------------------------------------------------------------------
    val threeEntryMapTwo: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3,
    )
    val threeEntryInverseMapTwo: LinkedHashMap<Int, Int> = invert(threeEntryMapTwo)

    // -------------------------------------------------------------------------
    // 2-entry table
    // -------------------------------------------------------------------------
    val twoEntryMap: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2,
    )
    /**
     * With two self-mapped entries, the inverse maps 1 to 1 and 2 to 2.
     */
    val twoEntryInverseMap: LinkedHashMap<Int, Int> = invert(twoEntryMap)

    // -------------------------------------------------------------------------
    // 6-entry table
    // -------------------------------------------------------------------------
    val sixEntryMapTwo: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3, 4 to 4, 5 to 5, 6 to 6,
    )
    val sixEntryInverseMapTwo: LinkedHashMap<Int, Int> = invert(sixEntryMapTwo)

    // -------------------------------------------------------------------------
    // 4-entry table
    // -------------------------------------------------------------------------
    val fourEntryMapFive: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3, 4 to 4,
    )
    /**
     * Like the other self-mapped tables, this inverse equals its forward table in content and
     * order.
     */
    val fourEntryInverseMapFive: LinkedHashMap<Int, Int> = invert(fourEntryMapFive)

    /**
     * Builds a map with the keys and values of [map] swapped, keeping entry order.
     */
    fun invert(map: Map<Int, Int>): LinkedHashMap<Int, Int> {
        // Sizes the table so all entries fit under the default 0.75 load factor without a rehash
        // while filling. For 61 entries, 61 / 0.75 + 1 is about 82.3, truncated to 82. For 67
        // entries it gives 90. For 6 entries it gives 9, which is raised to the floor of 16.
        val capacity = (map.size / 0.75f + 1f).toInt().coerceAtLeast(16)
        // The backing hash table rounds the requested capacity up to a power of two. For example,
        // 82 becomes 128, whose resize threshold of 96 stays above 61 entries.
        val result = LinkedHashMap<Int, Int>(capacity)
        // Walks the entries in the source map's own iteration order. That order becomes the
        // inverse's key order.
        for ((key, value) in map.entries) {
            // If two entries share a value, the later key overwrites the earlier one, and the
            // inverse ends up smaller than the input. Re-putting an existing key in a
            // LinkedHashMap keeps that key's first insertion position.
            result[value] = key
        }
        // An empty input yields an empty map with capacity 16.
        return result
    }
}
