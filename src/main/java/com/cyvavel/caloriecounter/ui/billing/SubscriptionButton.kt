/*
 * Shows one subscription offer as a card with a duration, a price, a description, an optional
 * struck-through original price and description, an offer icon and a check indicator. init
 * inflates the layout, caches the child views and fills in "-" placeholders. It also reads the
 * duration text from the XML attributes. bindSubscription decides which product to display,
 * whether to compare it with a promo, and whether to show the offer icon. It formats prices
 * through PriceFormatter. applyTextColors, setEnabled and setCheckIconVisible only change how the
 * cached views look.
 */
package com.cyvavel.caloriecounter.ui.billing

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import app.common.CommonHelpers
import app.billing.compat.ImageLoader
import app.billing.inventory.EligibleSubscription
import app.billing.inventory.Sku
import billing.promo.PromoSkuDetails
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.billing.SubscriptionProduct
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.ui.utils.ViewUtils
import java.util.Locale

class SubscriptionButton(context: Context, attrs: AttributeSet?) : CardView(context, attrs, 0) {
    private val iconView: ImageView
    private val guideline: Guideline
    private val durationView: TextView
    private val priceView: TextView
    private val originalPriceView: TextView
    private val descriptionView: TextView
    private val originalDescriptionView: TextView
    private val labelView: TextView
    private val checkIcon: ImageView
    /**
     * A format string that every description is passed through with a single argument.
     */
    private val descriptionFormat: String
    /**
     * The intro price of the displayed product picks one of three layouts. With a promo present,
     * the original row is struck through above the promo row. Without a promo, only the main row
     * is shown. Without an intro price, the description text goes into the price view.
     */
    fun bindSubscription(subscription: EligibleSubscription) {
        val promoSkuDetails: PromoSkuDetails? = subscription.promoSkuDetails
        var regularSubscription: SubscriptionProduct = subscription.regular
        var promoSubscription: SubscriptionProduct? = subscription.promo
        var showOfferIcon: Boolean
        val purchasedSubscription: Sku? = subscription.purchasedSku
        // A purchased sku must match either the regular or the promo product. If it matches the
        // promo, the promo product is displayed in place of the regular one.
        if (purchasedSubscription != null) {
            if (regularSubscription.sku != purchasedSubscription) {
                if (promoSubscription == null || promoSubscription.sku != purchasedSubscription) {
                    throw ProgrammerMistakeException(
                        "The purchased sku is not the regular one nor the promo one." +
                                " SKU: $purchasedSubscription, regular: $regularSubscription, promo: $promoSubscription"
                    )
                } else {
                    regularSubscription = promoSubscription
                }
            }
            // After a purchase, the offer icon appears only if the promo was the product bought
            // and its offer token is not blank.
            showOfferIcon = promoSkuDetails?.offerToken?.isNotBlank() == true &&
                    promoSubscription?.sku == purchasedSubscription
            // A purchased subscription is shown on its own, without a promo comparison.
            promoSubscription = null
        } else {
            // With nothing purchased, any non-blank offer token shows the offer icon.
            showOfferIcon = promoSkuDetails?.offerToken?.isNotBlank() == true
        }
        val originalPrice: Double? = regularSubscription.introPrice
        val price: String = regularSubscription.title
        val originalDescription: String = regularSubscription.description
        // Both original and promo prices are shown only when the displayed product has an intro
        // price and a promo is still being compared.
        if (originalPrice != null && promoSubscription != null) {

            originalPriceView.visibility = View.VISIBLE
            originalDescriptionView.visibility = View.VISIBLE
            PriceFormatter.formatPrice(originalPriceView, originalPrice, price)
            originalDescriptionView.text = String.format(
                Locale.getDefault(),
                descriptionFormat,
                originalDescription
            )
            originalPriceView.paintFlags = originalPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            originalDescriptionView.paintFlags =
                originalDescriptionView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            // This throws if the promo product has no intro price, even when the regular one has.
            val promoPrice: Double = promoSubscription.introPrice!!
            val promoPriceFormatted: String = promoSubscription.title
            val promoDescription: String = promoSubscription.description
            PriceFormatter.formatPrice(priceView, promoPrice, promoPriceFormatted)
            descriptionView.text = String.format(
                Locale.getDefault(),
                descriptionFormat,
                promoDescription
            )
            // Clearing only the strike-through bit keeps the view's other paint flags as they are.
            priceView.paintFlags = priceView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            descriptionView.paintFlags =
                descriptionView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        } else if (originalPrice != null && promoSubscription == null) {

            // Without a promo to compare, the original rows are hidden and the displayed product
            // fills the main row.
            originalPriceView.visibility = View.GONE
            originalDescriptionView.visibility = View.GONE
            PriceFormatter.formatPrice(priceView, originalPrice, price)
            descriptionView.text = String.format(
                Locale.getDefault(),
                descriptionFormat,
                originalDescription
            )
            priceView.paintFlags = priceView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            descriptionView.paintFlags =
                descriptionView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        } else {

            // With no intro price, the price view shows the product description and the label and
            // description views are hidden.
            setPerMonthPrice(regularSubscription.description)
            labelView.visibility = View.GONE
            descriptionView.visibility = View.GONE
            originalPriceView.visibility = View.GONE
            originalDescriptionView.visibility = View.GONE
        }
        val icon = iconView
        val guideline = guideline
        if (showOfferIcon) {
            // showOfferIcon is true only when the offer token is non-null and non-blank, so these
            // assertions hold. The token is the image source given to ImageLoader.
            val promoDetails: String = promoSkuDetails!!.offerToken!!
            ImageLoader.load(icon.context, icon, promoDetails, null)
            icon.visibility = View.VISIBLE
            // The guideline starts 150 dp in while the icon is visible and at 0 dp when it is
            // hidden.
            guideline.setGuidelineBegin(ViewUtils.dpToPx(context, 150))
        } else {
            icon.visibility = View.GONE
            guideline.setGuidelineBegin(ViewUtils.dpToPx(context, 0))
        }
    }

    /**
     * Sets the card background to colorSurface and gives all six text views one color. The offer
     * icon and check icon are left unchanged.
     */
    fun applyTextColors() {
        val res = R.color.advanced_purchase_button_text_color
        val textColor =
            ContextCompat.getColor(context, res)
        val bgRes = R.color.colorSurface
        setCardBackgroundColor(ContextCompat.getColor(context, bgRes))
        with(durationView) { setTextColor(textColor) }
        priceView.setTextColor(textColor)
        with(originalPriceView) { setTextColor(textColor) }
        descriptionView.setTextColor(textColor)
        with(originalDescriptionView) { setTextColor(textColor) }
        labelView.setTextColor(textColor)
    }

    /**
     * INVISIBLE, unlike GONE, keeps the indicator's space in the layout, so hiding it does not
     * shift the other views.
     */
    fun setCheckIconVisible(visible: Boolean) {
        val icon = checkIcon
        if (visible) {
            icon.visibility = View.VISIBLE
        } else {
            icon.visibility = View.INVISIBLE
        }
    }

    /**
     * The card's enabled flag is copied to each text view, but not to the two image views.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        with(durationView) { isEnabled = enabled }
        with(priceView) { isEnabled = enabled }
        with(descriptionView) { isEnabled = enabled }
        with(labelView) { isEnabled = enabled }
        with(originalPriceView) { isEnabled = enabled }
        with(originalDescriptionView) { isEnabled = enabled }
    }

    fun setPerMonthPrice(perMonthPrice: String) {
        with(priceView) { text = perMonthPrice }
    }

    fun setSubscriptionDuration(subscriptionDurationString: String?) {
        with(durationView) { text = subscriptionDurationString }
    }

    /**
     * Writes a price as the currency text, a non-breaking space, then the amount with two decimals
     * in the default locale. For a rounded value of 4.5 with currency "€", the view shows "€
     * 4.50", or "€ 4,50" in a locale that uses a decimal comma. The non-breaking space keeps the
     * two parts on one line.
     */
    object PriceFormatter {
        fun formatPrice(textView: TextView, priceInMicros: Double, currency: String) {
            val price: Double = CommonHelpers.roundToTwoDecimals(priceInMicros)
            val priceString = String.format(Locale.getDefault(), "%.2f", price)
            val text = String.format("%s\u00A0%s", currency, priceString)
            with(textView) { this.text = text }
        }
    }

    /**
     * This init block assigns every view field declared without an initializer. It must run before
     * any binding method touches them.
     */
    init {
        val root: View =
            LayoutInflater.from(context).inflate(R.layout.subscription_button, this, true)
        iconView = root.findViewById(R.id.subscription_icon)
        guideline = root.findViewById(R.id.guideline)
        durationView = root.findViewById(R.id.regular_duration)
        priceView = root.findViewById(R.id.regular_price)
        originalPriceView = root.findViewById(R.id.original_price)
        descriptionView = root.findViewById(R.id.regular_description)
        originalDescriptionView = root.findViewById(R.id.original_description)
        labelView = root.findViewById(R.id.label)
        checkIcon = root.findViewById(R.id.check_indicator)
        descriptionFormat = context.getString(R.string.ADVANCED_description)
        // These placeholders stay visible until bindSubscription or setPerMonthPrice replaces
        // them.
        descriptionView.text = String.format(Locale.getDefault(), descriptionFormat, "-")
        setPerMonthPrice("-")
        if (attrs != null) {
            // Index 0 is the first attribute in the SubscriptionButton styleable. getString may
            // return null, which setSubscriptionDuration accepts, and the array is recycled after
            // that single read.
            context.obtainStyledAttributes(attrs, R.styleable.SubscriptionButton).apply {
                setSubscriptionDuration(getString(0))
                recycle()
            }
        }
    }
}
