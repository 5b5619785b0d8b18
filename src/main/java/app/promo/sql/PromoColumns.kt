/*
 * Lists the promo_ads columns that PromoAdRepository projects when it reads ads.
 */
package app.promo.sql

object PromoColumns {
    /**
     * The trailing numbers are array positions. Every name must match a key written in
     * insertDiscountCode and read by PromoAdCursorMapper.
     */
    val columns: Array<String> = arrayOf(
        "_id",          // 0
        "weight",       // 1
        "custom_action",// 2
        "title",        // 3
        "description",  // 4
        "promo_code_text",  // 5
        "discount_code",    // 6
        "call_to_action",   // 7
        "banner_url",       // 8
        "logo_url",         // 9
        "target_url",       // 10
        "user_language",    // 11
        "gender",           // 12
        "billing_platform", // 13
        "active",           // 14
        "start_date",       // 15
        "end_date"          // 16
    )
}
