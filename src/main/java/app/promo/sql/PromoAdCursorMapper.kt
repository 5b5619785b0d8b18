package app.promo.sql

import android.database.Cursor
import app.discount.DiscountCode
import com.cyvavel.caloriecounter.core.persistance.sql.CursorFetcher
import com.cyvavel.caloriecounter.core.utils.language.Language
import app.internal.h

class PromoAdCursorMapper : CursorFetcher<DiscountCode> {
    /**
     * Columns are found by name, so the order in PromoColumns does not matter; user_language stays
     * null when the column is null and is otherwise parsed to a Language.
     */
    override fun fetch(cursor: Cursor): DiscountCode = DiscountCode(
        h.F(cursor, "_id"),
        h.s(cursor, "weight"),
        h.t(cursor, "custom_action"),
        h.G(cursor, "title"),
        h.G(cursor, "description"),
        h.G(cursor, "promo_code_text"),
        h.G(cursor, "discount_code"),
        h.G(cursor, "call_to_action"),
        h.G(cursor, "logo_url"),
        h.G(cursor, "banner_url"),
        h.G(cursor, "target_url"),
        h.G(cursor, "user_language")?.let { Language.LanguageParser.parse(it) },
        h.G(cursor, "gender"),
        h.t(cursor, "billing_platform"),
        h.d(cursor, "active"),
        h.w(cursor, "start_date"),
        h.w(cursor, "end_date")
    )

    override fun invoke(p1: Cursor): DiscountCode = fetch(p1)
}
