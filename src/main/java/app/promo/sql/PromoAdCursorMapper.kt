/*
 * Turns one promo_ads cursor row into a DiscountCode from seventeen named columns, and parses the
 * stored language code back into a Language.
 */
package app.promo.sql

import android.database.Cursor
import app.discount.DiscountCode
import com.cyvavel.caloriecounter.core.persistance.sql.CursorFetcher
import com.cyvavel.caloriecounter.core.utils.language.Language
import app.internal.h

class PromoAdCursorMapper : CursorFetcher<DiscountCode> {
    /**
     * Arguments follow the DiscountCode constructor order, not the PromoColumns order, so logo_url
     * comes before banner_url here. A NULL user_language stays null and is not parsed.
     */
    override fun fetch(cursor: Cursor): DiscountCode = DiscountCode(
        h.getString(cursor, "_id"),
        h.getInt(cursor, "weight"),
        h.getIntOrNull(cursor, "custom_action"),
        h.getStringOrNull(cursor, "title"),
        h.getStringOrNull(cursor, "description"),
        h.getStringOrNull(cursor, "promo_code_text"),
        h.getStringOrNull(cursor, "discount_code"),
        h.getStringOrNull(cursor, "call_to_action"),
        h.getStringOrNull(cursor, "logo_url"),
        h.getStringOrNull(cursor, "banner_url"),
        h.getStringOrNull(cursor, "target_url"),
        h.getStringOrNull(cursor, "user_language")?.let { Language.LanguageParser.parse(it) },
        h.getStringOrNull(cursor, "gender"),
        h.getIntOrNull(cursor, "billing_platform"),
        h.getBoolean(cursor, "active"),
        h.getLong(cursor, "start_date"),
        h.getLong(cursor, "end_date")
    )

    /**
     * invoke forwards to fetch, so passing the mapper where a cursor function is expected gives
     * the same DiscountCode.
     */
    override fun invoke(p1: Cursor): DiscountCode = fetch(p1)
}
