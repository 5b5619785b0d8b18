/*
 * A compound view that inflates the pro-subscription layout into itself, exposes its three
 * subscription buttons and two text views, and turns a tap on a button into a SubscDuration handed
 * to the single registered listener. The Play Billing disclosure is hidden when Google Play
 * services are not reported as available.
 */
package com.cyvavel.caloriecounter.ui.billing

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.billing.promo.SubscDuration

import com.google.android.gms.common.GoogleApiAvailabilityLight as d_2

class BillingProView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), View.OnClickListener {

    val monthlySubscription: SubscriptionButton
    val threeMonthsSubscription: SubscriptionButton
    val sixMonthsSubscription: SubscriptionButton
    val googleBillingDisclosure: TextView
    val privacyPolicy: TextView
    var subscriptionListener: ((SubscDuration) -> Unit)? = null


    init {
        // Passing true for attachToRoot makes this view the parent, so the findViewById calls
        // below find the children.
        LayoutInflater.from(context).inflate(R.layout.layout_billing_pro, this, true)
        monthlySubscription = findViewById(R.id.monthlySubscription)
        threeMonthsSubscription = findViewById(R.id.threeMonthSubscription)
        sixMonthsSubscription = findViewById(R.id.sixMonthSubscription)
        googleBillingDisclosure = findViewById(R.id.textGoogleBilling)
        privacyPolicy = findViewById(R.id.privacyPolicy)

        monthlySubscription.setOnClickListener(this)
        threeMonthsSubscription.setOnClickListener(this)
        sixMonthsSubscription.setOnClickListener(this)
        privacyPolicy.movementMethod = LinkMovementMethod.getInstance()

        // isGooglePlayServicesAvailable returns 0 on success; any other status hides the
        // disclosure.
        if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, d_2.GOOGLE_PLAY_SERVICES_VERSION_CODE) != 0) {
            googleBillingDisclosure.visibility = View.GONE
        }
    }

    /**
     * Taps are dropped while no listener is set, and buttons whose click listener
     * resetSubscriptionButton cleared never reach here.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.monthlySubscription -> subscriptionListener?.invoke(SubscDuration.ONE_MONTH)
            R.id.threeMonthSubscription -> subscriptionListener?.invoke(SubscDuration.THREE_MONTHS)
            R.id.sixMonthSubscription -> subscriptionListener?.invoke(SubscDuration.SIX_MONTHS)
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setOnRequestSubscriptionListener(listener: (SubscDuration) -> Unit) {
        this.subscriptionListener = listener
    }

}
