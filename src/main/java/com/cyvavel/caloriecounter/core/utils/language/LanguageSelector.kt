/*
 * Chooses the app's language. A language the user saved earlier comes first. Failing that, on
 * first load the language is detected from a country code and persisted. loadLanguage reads
 * "language_key" from the "<package>_preferences" file. saveLanguage writes that same key, so once
 * detection stores a result, later calls return it early. Detection is gated by an "isFirstLoad"
 * flag in a separate preferences file, which counts as true when missing and is never written
 * here.
 */
package com.cyvavel.caloriecounter.core.utils.language

import android.content.Context
import android.telephony.TelephonyManager
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import java.util.Locale

object LanguageSelector {

    val DEFAULT_LANGUAGE = Language.EN

    fun loadLanguage(context: Context): Language {
        // Check if set by user
        val prefFile = context.packageName + "_preferences"
        // The parse sits inside runCatching, so a stored code that the parser rejects by throwing
        // is ignored and detection runs instead. Because let is inline, the return exits
        // loadLanguage directly.
        context
            .getSharedPreferences(prefFile, Context.MODE_PRIVATE)
            .getString("language_key", null)
            ?.let { languageCode ->
                runCatching { Language.LanguageParser.parse(languageCode) }.getOrNull()
            }
            ?.let {
                return it
            }

        // Detect from the device on first load
        val shouldDetect =
            context
                .getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
                .getBoolean("isFirstLoad", true)
        // If the first-load flag is false and no valid stored language exists, this default is
        // returned without being saved.
        var language = DEFAULT_LANGUAGE
        if (shouldDetect) {
            val countryCode = detectCountryCode(context)
            language =
                when {
                    // Checked in order BG, EN, MK, and the first match wins; a code matching none
                    // falls back to DEFAULT_LANGUAGE.
                    Language.BG.matches(countryCode) -> Language.BG
                    Language.EN.matches(countryCode) -> Language.EN
                    Language.MK.matches(countryCode) -> Language.MK
                    else -> DEFAULT_LANGUAGE
                }
            // Persisting the detected language means later calls take the stored-preference path
            // instead of detecting again.
            saveLanguage(context, language)
        }
        return language
    }

    /**
     * Returns a lowercase country code taken from telephony or the device locale, or null. BG's
     * code wins whenever either source matches BG.
     */
    fun detectCountryCode(context: Context): String? {
        val phoneNumberCountry =
            try {
                val country =
                    (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                        .let {
                            // The SIM ISO is used only if it has exactly two characters; otherwise
                            // the network ISO is used, except on CDMA phones.
                            it.simCountryIso?.takeIf { iso -> iso.length == 2 }
                                ?: // Prefer SIM location.
                                if (it.phoneType == TelephonyManager.PHONE_TYPE_CDMA)
                                    null // Network country is not used on CDMA
                                else // Use network country if SIM unavailable
                                    it.networkCountryIso
                        }
                // Anything that is not two characters long, including null, becomes null. The
                // catch also covers a missing or unexpected telephony service.
                if (country?.length != 2) // Fallback to user country if invalid
                    null
                else country.lowercase(Locale.US)
            } catch (e: Exception) {
                null
            }
        val userCountry =
            try {
                // The locale country may be an empty string; unlike the telephony value, it is not
                // length-checked.
                context.resources.configuration.locales[0].country.lowercase(Locale.US)
            } catch (e: Exception) {
                Logger.warn(
                    LanguageSelector::class,
                    "failed to retrieve country from locale",
                    e,
                )
                null
            }
        // If both sources are null they compare equal, so null is returned. When they disagree and
        // neither matches BG, the telephony code is preferred, with the locale as a fallback.
        return when {
            phoneNumberCountry == userCountry -> phoneNumberCountry
            Language.BG.matches(phoneNumberCountry) || Language.BG.matches(userCountry) ->
                Language.BG.code()
            else -> phoneNumberCountry ?: userCountry
        }
    }

    /**
     * Save language setting to local storage
     *
     * @param context the app context
     * @param language the language to set
     */
    fun saveLanguage(context: Context, language: Language) {
        context
            .getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            .edit()
            .putString("language_key", language.code())
            .commit()
    }
}
