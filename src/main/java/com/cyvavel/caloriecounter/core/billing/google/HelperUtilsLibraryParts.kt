// A Guava hash-table internal that R8 merged into HelperUtils; nothing in the app calls it and it
// needs Guava internals, so this file stays out of the build.
package com.cyvavel.caloriecounter.core.billing.google

object HelperUtilsLibraryParts {
        /**
         * Unlinks the entry matching [targetKey] (and [targetVal], if [values] are given) from its bucket chain
         * and returns its index, or -1 if there is no such entry.
         */
        fun findInHashTable(
            targetKey: Any?,
            targetVal: Any?,
            mask: Int,
            hashes: Any,
            links: IntArray,
            keys: Array<Any?>,
            values: Array<Any?>?,
        ): Int {
            // Hash bits under mask pick the bucket. The bits above mask are compared first, so
            // equals is only called on likely matches.
            val keyHash = x_2.c(targetKey)
            val bucket = keyHash and mask
            val hashPrefix = keyHash and mask.inv()
            var prevEntry = -1

            // Start at the first node in the bucket
            var entry = getEntryAt(bucket, hashes)
            // Entries are one-based, so 0 marks an empty bucket or the end of a chain.
            while (entry != 0) {
                val index = entry - 1
                // A links slot holds the entry's hash prefix in the bits above mask and the next
                // one-based entry in the bits under mask.
                val hash = links[index]
                if ((hash and mask.inv()) == hashPrefix && targetKey == keys[index] && (values == null || targetVal == values[index])) {
                    val chainedEntry = hash and mask
                    if (prevEntry == -1) {
                        // The matching node was the first in the bucket
                        setEntryAt(bucket, chainedEntry, hashes)
                    } else {
                        // Link the previous node past the matching one
                        links[prevEntry] = mergeBits(links[prevEntry], chainedEntry, mask)
                    }
                    // The returned index is zero-based. The entry's own slots are left as they
                    // are.
                    return index
                }
                prevEntry = index
                entry = hash and mask
            }
            return -1
        }

    /** Creates a new empty concurrent map. */
    override fun e(): Any = ConcurrentHashMap<Any, Any>()
}
