package com.cyvavel.caloriecounter.core.utils.language

/**
 * The languages the app and its food catalog come in; [code] is the ISO 639-1 code stored with
 * foods and preferences.
 */
enum class Language(private val code: String, private vararg val countries: String) {
    BG("bg", "bg"),
    EN("en", "gb", "us", "ie", "au", "ca", "nz"),
    MK("mk", "mk");

    fun code() = code

    /** Whether the language is the one spoken in the country with this ISO 3166 code. */
    fun matches(countryCode: String?) = countryCode != null && countries.any { it.equals(countryCode, ignoreCase = true) }

    companion object LanguageParser {
        /** The language with this code; throws IllegalArgumentException for any other code. */
        @JvmStatic
        fun parse(code: String?): Language =
            entries.firstOrNull { it.code.equals(code, ignoreCase = true) }
                ?: throw IllegalArgumentException("Unknown language: $code")
    }
}
