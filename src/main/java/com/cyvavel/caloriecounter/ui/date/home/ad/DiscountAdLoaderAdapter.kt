/*
 * Shows one discount-code ad on the home screen, picked at random with each code's weight as its
 * odds. The matching codes are fetched once, lazily, on the first loadAd call, and stored in a
 * registry keyed by running weight totals. inflateDisplay must run before attachAdapter and
 * loadAd, because it fills the lateinit view fields they read. loadAd picks a code, then posts the
 * binding to the main thread, where bindIfPresent hides each view whose field is null and
 * otherwise passes it to a small display function object that sets text, loads an image or
 * installs click listeners. openDiscount maps a code's custom action to a dialog, the billing
 * screen or a link.
 */
package com.cyvavel.caloriecounter.ui.date.home.ad

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import app.billing.compat.ImageLoader
import app.discount.AdFilter
import app.discount.DiscountCode
import app.discount.DiscountCodeDao
import account.PremiumStatus
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType
import com.cyvavel.caloriecounter.core.utils.language.LanguageSelector
import com.cyvavel.caloriecounter.ui.barcode.create.DispatchingClickListener
import com.cyvavel.caloriecounter.ui.billing.BillingActivity
import com.cyvavel.caloriecounter.ui.rate.SendFeedbackDialog
import kotlin.random.Random

class DiscountAdLoaderAdapter(
    private val codeRepo: DiscountCodeDao,
    private val userStorage: PremiumStatus,
    private val context: Context
) : AdLoader {
    /**
     * The query and registry build run only once per adapter instance, on the calling thread of
     * the first loadAd; codes stored later are not seen by this instance.
     */
    private val discountCodes = lazy {
        val userId = userStorage.profileData.gender
        val language = LanguageSelector.loadLanguage(context)
        // The platform is looked up, but codes are always requested for Google
        BillingPlatformType.fromContext(context)
        // The filter holds the selected language, the profile's gender value as its second field,
        // and the Google platform.
        val filter = AdFilter(
            language,
            userId,
            BillingPlatformType.GOOGLE
        )
        val codes = codeRepo.getDiscountCodes(filter)
        val registry = DiscountRegistry()

        // Each code takes a range of keys as wide as its weight
        codes.forEach { code ->
            if (code.weight >= 1) {
                // Running total: weights 2 and 3 give keys 2 and 5, so the first code owns draws
                // 1–2 and the second owns 3–5. Keys rise strictly, so no entry is overwritten.
                // Codes with weight below 1 get no range and can never be picked.
                registry.index += code.weight
                registry.discountsByKey.put(registry.index, code)
            }
        }
        return@lazy registry
    }

    /**
     * Needs inflateDisplay to have run first, or premiumAdView is uninitialized.
     */
    override fun attachAdapter(clickListener: DispatchingClickListener) {
        premiumAdView.setOnClickListener(clickListener)
    }

    override fun inflateDisplay(
        homeAdView: HomeAdView
    ) {
        val itemView: View =
            LayoutInflater.from(homeAdView.context).inflate(R.layout.home_item_discount_ad, homeAdView, true)
        adContainer = itemView.findViewById(R.id.ad_container_view)
        premiumAdView = itemView.findViewById(R.id.premium_ad)
        titleView = itemView.findViewById(R.id.title)
        descriptionView = itemView.findViewById(R.id.description)
        logoView = itemView.findViewById(R.id.logo)
        imageView = itemView.findViewById(R.id.image)
        promoTextView = itemView.findViewById(R.id.promo_text)
        codeView = itemView.findViewById(R.id.discount_code)
        actionButton = itemView.findViewById(R.id.action)
    }

    override fun loadAd(
        fragmentManager: FragmentManager,
        loadAdInternal: () -> Unit
    ) {
        val codes: DiscountRegistry = discountCodes.value
        // Weighted random pick of one code
        val discount: DiscountCode? = when {
            codes.discountsByKey.isEmpty() -> null
            // The only key is at least 1, so a ceiling lookup from 1 always finds it and no random
            // draw is needed.
            codes.discountsByKey.size == 1 -> {
                codes.discountsByKey.ceilingEntry(1)!!.value
            }
            else -> {
                // Draws from 1 to the last total, inclusive, and takes the first key at or above
                // the draw. With keys 2 and 5, a draw of 4 maps to key 5, the second code. The
                // draw never exceeds the last key, so the lookup never returns null.
                val random = Random.nextInt(1, codes.index + 1)
                codes.discountsByKey.ceilingEntry(random)!!.value
            }
        }
        // With no code to show, the method returns early and loadAdInternal is not called.
        if (discount == null) {
            return
        }
        // View updates are posted to the main looper, whatever thread loadAd runs on. The block
        // runs later, so loadAdInternal below is called without waiting for the views to be
        // filled.
        Handler(Looper.getMainLooper()).post {
            // The title is always shown; a null title becomes empty text instead of hiding the
            // view.
            DisplayTitle.invoke(titleView, discount.title ?: "")
            bindIfPresent(discount.description, descriptionView, DisplayDescription)
            bindIfPresent(
                discount.logoUrl,
                logoView,
                DisplayLogo(
                    discount = discount,
                    fragmentManager = fragmentManager,
                    adapter = this
                )
            )
            bindIfPresent(
                discount.bannerUrl,
                imageView,
                DisplayImage(
                    discount = discount,
                    fragmentManager = fragmentManager,
                    adapter = this
                )
            )
            bindIfPresent(
                discount.promoText,
                promoTextView,
                DisplayPromo
            )
            bindIfPresent(
                discount.code,
                codeView,
                displayInternal = DisplayCode(
                    adapter = this,
                    discount = discount
                )
            )
            bindIfPresent(
                discount.callToAction,
                actionButton,
                displayInternal = DisplayAction(
                    discount = discount,
                    fragmentManager = fragmentManager,
                    adapter = this
                )
            )
        }
        loadAdInternal.invoke()
    }

    companion object ViewOps {

        /**
         * A null value sets the view to GONE and skips the display function; otherwise the view is
         * made VISIBLE before the function runs. This means a view hidden by an earlier ad
         * reappears once a later code has that field.
         */
        fun <V : View, T : Any> bindIfPresent(
            value: T?,
            view: V,
            displayInternal: (V, T) -> Unit
        ) {
            view.visibility = if (value == null) View.GONE else View.VISIBLE
            if (value != null) {
                displayInternal.invoke(view, value)
            }
        }

        fun openDiscount(
            discount: DiscountCode, fragmentManager: FragmentManager, adapter: DiscountAdLoaderAdapter
        ) {
            // Without a targetUrl a tap does nothing, even for custom action 2, which does not use
            // the link.
            val link: String = discount.targetUrl
                ?: return
            // Custom action 1 shows the link in a dialog, 2 opens billing, anything else opens the link
            when (discount.customAction) {
                1 -> {
                    // The dialog receives the link under "target" and a view_type of 0.
                    val dialog = SendFeedbackDialog()
                    val args = Bundle()
                    args.putString("target", link)
                    args.putInt("view_type", 0)
                    dialog.arguments = args
                    dialog.showDialog(fragmentManager)
                }

                2 -> {
                    BillingActivity.ActivityLauncher.start(adapter.context)
                }

                else -> {
                    // The link is opened with the adapter's stored context, not the view's.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    adapter.context.startActivity(intent)
                }
            }
        }
    }

    private object DisplayTitle : (TextView, String) -> Unit {
        override fun invoke(
            view: TextView,
            title: String
        ) {
            view.text = title
        }
    }

    private object DisplayDescription : (TextView, String) -> Unit {
        override fun invoke(
            view: TextView,
            description: String
        ) {
            view.text = description
        }
    }

    private object DisplayPromo : (TextView, String) -> Unit {
        override fun invoke(
            view: TextView,
            promoText: String
        ) {
            view.text = promoText
        }
    }

    /**
     * Shows the code and installs a copy listener built from the same adapter and discount.
     */
    private class DisplayCode(private val adapter: DiscountAdLoaderAdapter, private val discount: DiscountCode) :
        (TextView, String) -> Unit {
        override fun invoke(
            view: TextView,
            code: String
        ) {
            view.text = code
            view.setOnClickListener(
                CopyCodeClickListener(adapter, discount)
            )
        }
    }

    /**
     * The action button, banner image and logo each install a MultiClickListener with the same
     * adapter, discount, fragment manager and 0, so all three share one tap handling.
     */
    private class DisplayAction(
        private val discount: DiscountCode,
        private val fragmentManager: FragmentManager,
        private val adapter: DiscountAdLoaderAdapter,
    ) :
        (Button, String) -> Unit {
        override fun invoke(
            view: Button,
            action: String
        ) {
            view.text = action
            view.setOnClickListener(
                MultiClickListener(adapter, discount, fragmentManager, 0)
            )
        }
    }

    private class DisplayImage(
        private val discount: DiscountCode,
        private val fragmentManager: FragmentManager,
        private val adapter: DiscountAdLoaderAdapter,
    ) :
        (ImageView, String) -> Unit {
        override fun invoke(
            view: ImageView,
            imgUrl: String
        ) {
            // Loads the banner URL into the view, passing null as the last argument, then makes
            // the banner tappable.
            ImageLoader.load(view.context, view, imgUrl, null)
            view.setOnClickListener(
                MultiClickListener(adapter, discount, fragmentManager, 0)
            )
        }
    }

    private class DisplayLogo(
        private val discount: DiscountCode,
        private val fragmentManager: FragmentManager,
        private val adapter: DiscountAdLoaderAdapter,
    ) :
        (ImageView, String) -> Unit {
        override fun invoke(
            view: ImageView,
            logoUrl: String
        ) {
            // Same as the banner binding, but for the logo URL.
            ImageLoader.load(view.context, view, logoUrl, null)
            view.setOnClickListener(
                MultiClickListener(adapter, discount, fragmentManager, 0)
            )
        }
    }

    /**
     * Each invoke builds a new plain-text clip labelled "Promo Code" holding the discount's code.
     */
    internal class CopiedCode(
        private val discount: DiscountCode,
    ) :
        () -> ClipData {
        override fun invoke(): ClipData = ClipData.newPlainText("Promo Code", discount.code)
    }

    /**
     * These views are assigned only by inflateDisplay; reading any of them before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adContainer: ConstraintLayout
    private lateinit var premiumAdView: TextView
    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var logoView: ImageView
    private lateinit var imageView: ImageView
    private lateinit var promoTextView: TextView
    private lateinit var codeView: TextView
    private lateinit var actionButton: Button
}
