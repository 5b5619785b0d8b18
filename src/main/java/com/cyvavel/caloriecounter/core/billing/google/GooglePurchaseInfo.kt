/*
 * Defines what a Google Play purchase must provide, namely the Play Billing Purchase plus its raw
 * JSON and signature. Default members derive sku, order id, completion state, time and token from
 * that purchase. PurchaseHelper holds the shared logic, including RSA verification of originalJson
 * with SHA1withRSA against a base64 X.509 public key. Verification returns false for missing data,
 * an undecodable signature or a failed check. It throws when the key itself cannot be built.
 */
package com.cyvavel.caloriecounter.core.billing.google

import android.text.TextUtils
import android.util.Base64
import com.android.billingclient.api.Purchase
import com.cyvavel.caloriecounter.core.billing.Purchase2
import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import app.billing.inventory.Sku
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

interface GooglePurchaseInfo : Purchase2 {
    val originalPurchase: Purchase

    override val sku: Sku
        get() = PurchaseHelper.getProductIdentifier(this)

    override val orderId: String
        get() = PurchaseHelper.getOrderId(this)

    override fun verifySignature(remoteIdentifier: String): Boolean =
        PurchaseHelper.verifySignature(this, remoteIdentifier)

    /**
     * A purchase counts as completed once Play reports it acknowledged.
     */
    override val isCompleted: Boolean
        get() = originalPurchase.isAcknowledged

    override val purchaseTime: Long
        get() = originalPurchase.purchaseTime

    override val purchaseToken: String
        get() = originalPurchase.purchaseToken

    class PurchaseHelper private constructor() {
        companion object {
            /**
             * An empty or null order id is mapped to null, and the non-null assertion then throws
             * NullPointerException. Callers therefore never receive an empty id.
             */
            fun getOrderId(purchase: GooglePurchaseInfo): String {
                return purchase.originalPurchase.orderId
                    .run {
                        if (TextUtils.isEmpty(this)) null
                        else this
                    }!!
            }

            /**
             * Only the first product of the purchase is used. A purchase with an empty product
             * list throws NoSuchElementException.
             */
            fun getProductIdentifier(purchase: GooglePurchaseInfo): Sku {
                return Sku(
                    purchase.originalPurchase.products.first(),
                    BillingPlatformType.GOOGLE
                )
            }

            fun verifySignature(purchase: GooglePurchaseInfo, base64PublicKey: String): Boolean {
                val signedData = purchase.originalJson
                val signature = purchase.signature

                // Any empty input returns false before any crypto work is done.
                if (
                    TextUtils.isEmpty(signedData) ||
                    TextUtils.isEmpty(base64PublicKey) ||
                    TextUtils.isEmpty(signature)
                ) {
                    Logger.errorFormattedTagged(
                        "Billing.${PurchaseVerifier::class.simpleName}",
                        "Purchase verification failed: missing data."
                    )
                    return false
                }

                // Key problems throw rather than return false. A missing RSA provider becomes
                // RuntimeException, and a malformed key is logged and rethrown as
                // IllegalArgumentException. Callers such as GoogleBillingRepository.verifyPurchase
                // receive these exceptions.
                val publicKey: PublicKey = try {
                    KeyFactory
                        .getInstance("RSA")
                        .generatePublic(
                            X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))
                        )
                } catch (e: NoSuchAlgorithmException) {
                    throw RuntimeException(e)
                } catch (e: InvalidKeySpecException) {
                    Logger.errorTagged(e, "Billing.${PurchaseVerifier::class.simpleName}", "Invalid key specification.")
                    throw IllegalArgumentException(e)
                }

                // A signature that is not valid base64 is treated as a failed verification.
                val signatureBytes: ByteArray = try {
                    Base64.decode(signature, Base64.DEFAULT)
                } catch (e: IllegalArgumentException) {
                    Logger.errorFormattedTagged("Billing.${PurchaseVerifier::class.simpleName}", "Base64 decoding failed.")
                    return false
                }

                // The signature is checked over the UTF-8 bytes of originalJson. Each listed
                // crypto exception is logged and falls through to the final false.
                try {
                    val verifier = Signature.getInstance("SHA1withRSA")
                    verifier.initVerify(publicKey)
                    verifier.update(signedData.toByteArray(Charsets.UTF_8))
                    if (!verifier.verify(signatureBytes)) {
                        Logger.errorFormattedTagged(
                            "Billing.${PurchaseVerifier::class.simpleName}",
                            "Signature verification failed."
                        )
                    } else {
                        return true
                    }
                } catch (e: NoSuchAlgorithmException) {
                    Logger.errorTagged(e, "Billing.${PurchaseVerifier::class.simpleName}", "NoSuchAlgorithmException.")
                } catch (e: InvalidKeyException) {
                    Logger.errorTagged(e, "Billing.${PurchaseVerifier::class.simpleName}", "Invalid key specification.")
                } catch (e: SignatureException) {
                    Logger.errorTagged(e, "Billing.${PurchaseVerifier::class.simpleName}", "Signature exception.")
                }
                return false
            }
        }

    }

    /**
     * The raw purchase JSON, used as the signed data in verifySignature.
     */
    val originalJson: String

    /**
     * The base64 signature that is checked against originalJson.
     */
    val signature: String
}

/** The name the verification log tags give PurchaseHelper. */
private typealias PurchaseVerifier = GooglePurchaseInfo.PurchaseHelper
