/*
 * A food's title with an optional subtitle, plus display forms that split a subtitle out of the
 * title when none is set. subtitleDisplay and titleDisplay pick the same split point, so together
 * they show both halves. fullName rebuilds the joined form that toString returns, and NameChecks
 * tests for a trailing parenthesized part. The type is parceled as title then subtitle.
 */
package com.cyvavel.caloriecounter.core.macronutrition

import android.os.Parcel
import android.os.Parcelable
import com.google.common.base.Strings
import java.util.Locale

class FoodName : Parcelable {

    val title : String
    val subtitle : String?

    constructor(title : String, subtitle : String?) {
        this.title = title
        this.subtitle = subtitle
    }

    /**
     * An explicit subtitle wins; otherwise the text after the first " - ", or else after the first
     * ", ", is capitalized. "Milk - whole - 2%" gives "Whole - 2%", "Bread, rye" gives "Rye", and
     * a title with neither separator gives null.
     */
    val subtitleDisplay : String? get() {
        val sub = subtitle
        if(!Strings.isNullOrEmpty(sub)) {
            return capitalize(sub)
        }
        val s = title.split(" - ", limit = 2)
        return if(s.size > 1) capitalize(s[1])
        else title.split(", ", limit = 2).let{if(it.size > 1) capitalize(it[1]) else null}
    }

    /**
     * Mirrors subtitleDisplay. With an explicit subtitle it shows the whole title; otherwise it
     * shows the part before the first " - " or ", ". For example, "Milk - whole" gives "Milk". The
     * !! holds because title is non-null.
     */
    val titleDisplay : String get() {
        val name = title
        if(!Strings.isNullOrEmpty(subtitle)) {
            return capitalize(name)!!
        }
        val s = name.split(" - ", limit = 2)
        return if(s.size > 1) capitalize(s[0])!!
        else capitalize(name.split(", ", limit = 2).let{it[0]})!!
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(subtitle)
    }

    override fun toString(): String {
        return fullName
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        return result
    }

    /**
     * An empty subtitle and a null one count as different here, although the display getters and
     * fullName treat both as absent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FoodName) return false

        if (title != other.title) return false
        if (subtitle != other.subtitle) return false

        return true
    }

    val fullName : String get() {
        val sub = subtitle
        return if(!Strings.isNullOrEmpty(sub)) {
            title + " - " + sub
        }
        else {
            title
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FoodName> {
            override fun createFromParcel(source: Parcel): FoodName {
                // Reads title then subtitle, matching writeToParcel; the !! throws if the title
                // was read back as null.
                return FoodName(source.readString()!!,
                        source.readString())
            }

            override fun newArray(size: Int): Array<FoodName?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Uppercases only the first character with Locale.ROOT and leaves the rest untouched; null
         * or empty input comes back as is.
         */
        private fun capitalize(value: String?) =
                if (value == null || value.isEmpty()) {
                    value
                } else value.substring(0, 1).uppercase(Locale.ROOT) + value.substring(1, value.length)
    }

    object NameChecks {
        /**
         * True when the whole name ends in one parenthesized pair, or when splitting on " - "
         * gives exactly two parts and the first one does. "Soup (canned) - tomato" passes, while
         * "Soup (canned) - tomato - hot" splits into three parts and fails.
         */
        fun isParenthesizedName(name: String) : Boolean {
            if(hasSingleParenthesisPair(name)) return true
            val split = name.split(" - ")
            if(split.size != 2) { return false }
            val s = split[0]
            return hasSingleParenthesisPair(s)
        }

        // ends with ")" and holds exactly one "(" and one ")"
        private fun hasSingleParenthesisPair(s: String) =
                s.endsWith(")") && s.countChar('(').let { it == s.countChar(')') && it == 1 }

        private fun String.countChar(operator: Char) = this.filter{ it == operator }.length
    }
}
