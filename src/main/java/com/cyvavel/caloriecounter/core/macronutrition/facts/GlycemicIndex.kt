/*
 * Converts glycemic index text to a GlycemicRange and back. Parsing accepts "<n" (upper bound
 * only), ">n" (lower bound only), a single number (both bounds equal) or "a-b". Formatting writes
 * the same four shapes from a range's min and max.
 */
package com.cyvavel.caloriecounter.core.macronutrition.facts

import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException

/**
 * Null input gives null. A part that is not an integer makes toInt throw NumberFormatException.
 * For example, " 55 - 70 " gives low 55 and high 70.
 */
fun parseGlycemicIndex(gi: String?): GlycemicRange? {
    if (gi == null) {
        return null
    }

    val index = gi.trim()
    if (index.startsWith("<")) {
        val gi = index.substringAfter("<").trim().toInt()

        val builder = GlycemicRange.GlycemicRangeBuilder()
        builder.high = gi
        return builder.build()
    }

    if (index.startsWith(">")) {
        val gi = index.substringAfter(">").trim().toInt()

        val builder = GlycemicRange.GlycemicRangeBuilder()
        builder.low = gi
        return builder.build()
    }

    // Text with two or more dashes, such as "1-2-3", splits into three or more parts and reaches
    // the exception below.
    val parts = index.split("-")
    if (parts.size == 1) {
        val gi = parts[0].trim().toInt()

        val builder = GlycemicRange.GlycemicRangeBuilder()
        builder.low = gi
        builder.high = gi
        return builder.build()
    }

    if (parts.size == 2) {
        val giLow = parts[0].trim().toInt()
        val giHigh = parts[1].trim().toInt()

        val builder = GlycemicRange.GlycemicRangeBuilder()
        builder.low = giLow
        builder.high = giHigh
        return builder.build()
    }

    throw ProgrammerMistakeException("Cannot parse GI string. Received unrecognized value: $gi")
}

/**
 * Returns null when both bounds are missing. Equal bounds print as one number. For example, min 55
 * and max 70 give "55-70".
 */
fun formatGlycemicIndex(gi: GlycemicRange): String? {
    val min = gi.min
    val max = gi.max

    if (min == null && max == null) {
        return null
    } else if (min == max) {
        return min.toString()
    } else if (min == null) {
        return "<$max"
    } else if (max == null) {
        return ">$min"
    }

    return "$min-$max"
}
