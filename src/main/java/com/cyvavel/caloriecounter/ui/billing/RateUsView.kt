/*
 * A rating card that inflates its own layout and sends clicks on the rate button and on all five
 * star images to one listener. setOnRateClickListener wraps the caller's lambda in a
 * FunctionClickListener of kind 0. Every click then builds a market details URI for this app's
 * package and passes it to the lambda.
 */
package com.cyvavel.caloriecounter.ui.billing

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType

class RateUsView(context: Context, attrs: AttributeSet?) : CardView(context, attrs, 0) {

    init {
        // Because attachToRoot is true, the layout's views become children of this card, so
        // findViewById on the card finds them.
        LayoutInflater.from(context).inflate(R.layout.rate_us_view, this, true)
    }

    private fun setRateUsClickListener(clickListener: View.OnClickListener) {
        findViewById<Button>(R.id.rate_button).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.rate_1).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.rate_2).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.rate_3).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.rate_4).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.rate_5).setOnClickListener(clickListener)
    }

    fun setOnRateClickListener(listener: (marketUri: String) -> Unit) {
        setRateUsClickListener(FunctionClickListener(0) {
            BillingPlatformType.fromContext(context)
            val packageUri = "market" + "://details?id=" + context.packageName
            listener(packageUri)
        })
    }
}
