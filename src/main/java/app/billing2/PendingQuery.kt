/*
 * One class serves two roles, chosen by number, and its generic fields hold different types in
 * each. In role 0 it holds a font provider authority, a package, a query and certificate lists,
 * and toString prints them with each certificate in Base64. In role 1 it is the callback for a
 * product details query. It logs the outcome and then resumes a stored continuation, either with
 * the transform applied to the returned list or with a GoogleBillingClientException.
 * onProductDetailsResponse casts the fields to billing types, so it works only on role-1
 * instances.
 */
package app.billing2

import android.util.Base64
import app.functions.OneArgFunction
import app.util.AppUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.cyvavel.caloriecounter.core.billing.google.GoogleBillingClientException
import com.cyvavel.caloriecounter.core.billing.google.getProductTypeLabel
import com.cyvavel.caloriecounter.core.billing.google.isSuccess
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import kotlin.coroutines.Continuation

// number 0 describes a font request, number 1 awaits a billing product query
class PendingQuery : ProductDetailsResponseListener {
    val number: Int
    /**
     * For role 0, a list of certificate lists, each holding ByteArray entries. For role 1, the
     * requested product list.
     */
    private val obj: List<*>
    private val `object`: String
    private val query: Any?
    private val type: Any
    /**
     * For role 1, the continuation to resume. For role 0, a string key built from the three font
     * fields.
     */
    private val handle: Any

    override fun toString(): String {
        when (this.number) {
            0 -> {
                val sb = StringBuilder()
                // type is cast to String here, which holds only for role 0. Role 1 stores a
                // BillingClient in that field.
                sb.append("FontRequest {mProviderAuthority: " + this.`object` + ", mProviderPackage: " + (this.type as String) + ", mQuery: " + (this.query as String?) + ", mCertificates:")
                for (i in 0 until this.obj.size) {
                    sb.append(" [")
                    val list = this.obj[i] as List<*>
                    for (i2 in 0 until list.size) {
                        sb.append(" \"")
                        // Flag 0 is Base64.DEFAULT.
                        sb.append(Base64.encodeToString(list[i2] as ByteArray, 0))
                        sb.append("\"")
                    }
                    sb.append(" ]")
                }
                sb.append("}")
                sb.append("mCertificatesArray: 0")
                return sb.toString()
            }
            else -> return super.toString()
        }
    }

    constructor(client: BillingClient, transform: (List<ProductDetails>) -> Any?, continuation: Continuation<*>, products: List<*>) {
        this.number = 1
        this.type = client
        // The product type is always "subs" for this role, and it feeds only the log labels.
        this.`object` = "subs"
        this.query = transform
        this.handle = continuation
        this.obj = products
    }

    override fun onProductDetailsResponse(billingResult: BillingResult, list: List<ProductDetails>) {
        val success = isSuccess(billingResult)
        @Suppress("UNCHECKED_CAST")
        val continuation = this.handle as Continuation<Any?>
        val productType = this.`object`
        val client = this.type as BillingClient
        if (success) {
            val clientClass = client::class
            // The success message labels the count of products returned, while the failure message
            // below uses the count of products requested.
            val msg = "Successfully retrieved " + list.size + " available " + getProductTypeLabel(list.size, productType)
            Logger.debugTagged("Billing." + clientClass.simpleName, msg)
            continuation.resumeWith(Result.success((this.query as (List<ProductDetails>) -> Any?).invoke(list)))
            return
        }
        val list2 = this.obj
        val i = billingResult.responseCode
        val str2 = billingResult.debugMessage
        // An example message: "Failed retrieving available <label>: [a, b], code: 3, msg: <debug
        // text>", where the label is based on the two requested products.
        val str3 = "Failed retrieving available " + getProductTypeLabel(list2.size, productType) + ": " + list2 + ", code: " + i + ", msg: " + str2
        AppUtils.logWarning(client::class, str3, null)
        continuation.resumeWith(Result.failure(GoogleBillingClientException(str3)))
    }

    constructor(providerAuthority: String, providerPackage: String, query: String?, certificates: List<*>) {
        this.number = 0
        this.`object` = providerAuthority
        this.type = providerPackage
        this.query = query
        this.obj = certificates
        // Kotlin prints a null query as "null", so authority "a", package "b" and no query give
        // "a-b-null".
        this.handle = "$providerAuthority-$providerPackage-$query"
    }
}
