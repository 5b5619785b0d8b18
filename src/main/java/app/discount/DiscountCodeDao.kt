/*
 * Persists discount codes, lists those matching an AdFilter, and deletes by id.
 */
package app.discount

interface DiscountCodeDao {
    fun insertDiscountCode(discountCode: DiscountCode)

    fun getDiscountCodes(filter: AdFilter): ArrayList<DiscountCode>

    fun deleteDiscountCode(discountId: String)
}
