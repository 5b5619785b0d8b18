/*
 * Pairs an optional file name with raw bytes, and compares instances by array content rather than
 * by array identity.
 */
package com.cyvavel.caloriecounter.core.backend.foodexport

import java.util.Arrays

data class InMemoryFile(
    val fileName: String?,
    val bytes: ByteArray
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as InMemoryFile

        if (fileName != other.fileName) return false
        // Arrays.equals compares contents, whereas the data-class default compares ByteArray
        // references, so equal files held in separate arrays would otherwise differ.
        if (!Arrays.equals(bytes, other.bytes)) return false

        return true
    }

    override fun hashCode(): Int {
        // A null name hashes as 0, which matches equals treating two null names as equal.
        var result = fileName?.hashCode() ?: 0
        result = 31 * result + Arrays.hashCode(bytes)
        return result
    }
}
