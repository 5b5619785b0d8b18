package app.sql.mapping

/**
 * Columns of the purchases table read into a PurchaseTxn by EntityMapper(0).
 */
object PurchaseColumns {
    @JvmField
    val columns = arrayOf("_id", "remote_id", "product_type", "billing_type", "sku", "billing_platform",
        "completed", "consumed", "purchase_time", "order_id", "purchase_token")
}
