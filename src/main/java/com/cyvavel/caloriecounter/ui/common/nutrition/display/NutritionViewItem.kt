/*
 * One labelled nutrient row: an icon that opens a hint dialog, a name, and a value that shows
 * either a formatted amount or a premium label. The setters store their state in premiumRequired,
 * premiumLabel, displayText and onProClickListener, and each setter that affects the value calls
 * refresh, which rebuilds the value view from that state. While premium is required, the stored
 * text is kept but hidden, so it shows again as soon as premium is turned off. The initial name,
 * hint, premium flag and label come from XML attributes read in the init block.
 */
package com.cyvavel.caloriecounter.ui.common.nutrition.display

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.AppUtils
import com.google.common.base.Optional
import com.cyvavel.caloriecounter.R
import androidx.core.content.ContextCompat
import java.util.Locale

class NutritionViewItem(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, DEFAULT_STYLE_ATTR) {
    private val icon: ImageView
    private val nameView: TextView
    private val valueView: TextView

    private val proDrawable: Drawable
    private val unit: String

    private var premiumRequired = false
    private var premiumLabel: String? = null
    private var displayText: String? = null
    private var onProClickListener: View.OnClickListener? = null
    var itemName: String? = null
        private set

    /**
     * Each call replaces the icon's click listener. The dialog is built on each click from the
     * hint captured here, and its OK button only dismisses it.
     */
    fun setHint(hint: String?) {
        val dialogListener = View.OnClickListener {
            val dialog = AlertDialog.Builder(context)
                    .setMessage(hint)
                    .setPositiveButton(android.R.string.ok, DismissDialogClickListener())
                    .create()
            dialog.show()
        }

        icon.setOnClickListener(dialogListener)
    }

    fun setName(name: String?) {
        itemName = name
        nameView.text = name
    }

    fun setTextValue(text: String?) {
        // Null text becomes "-", matching the absent case of setValue.
        displayText = text ?: "-"
        refresh()
    }

    fun setValue(value: Optional<Double>) {
        displayText = if (value.isPresent) {
            // Uses the default locale, one decimal place and the unit string: 12.34 becomes "12.3"
            // followed by the unit, and some locales use a comma as the separator.
            String.format(Locale.getDefault(), "%.1f %s", value.get(), unit)
        } else {
            "-"
        }
        refresh()
    }

    fun setValue(value: Double?) = setValue(Optional.fromNullable(value))

    fun setPremiumText(premiumText: String?) {
        premiumLabel = premiumText
        refresh()
    }

    fun setRequirePremium(requirePremium: Boolean) {
        premiumRequired = requirePremium
        refresh()
    }

    fun setOnProItemClickListener(onClickListener: View.OnClickListener) {
        // The listener is stored only while premium is already required. Otherwise it is dropped,
        // and the next refresh in premium mode sets a null listener.
        if (premiumRequired) {
            onProClickListener = onClickListener
            valueView.setOnClickListener(onClickListener)
        }
    }

    /**
     * The premium branch reattaches onProClickListener because the other branch removes it. The
     * non-premium branch clears the listener so that a plain value is not clickable.
     */
    private fun refresh() {
        if (premiumRequired) {
            applyBackground(valueView, proDrawable)
            valueView.isAllCaps = true
            valueView.text = premiumLabel
            valueView.setOnClickListener(onProClickListener)
        } else {
            valueView.setOnClickListener(null)

            applyBackground(valueView, null)
            valueView.isAllCaps = false
            valueView.text = displayText
        }
    }

    private fun applyBackground(view: TextView, backgroundDrawable: Drawable?) {
        if (backgroundDrawable == null) {
            // Resource 0 removes the pro background, and the theme's primary text color replaces
            // the fixed color set in the other branch.
            view.setBackgroundResource(0)
            val attribute = android.R.attr.textColorPrimary
            val attributeName = "resolving textColorPrimary"
            val textColor = AppUtils.resolveColorByName(context, attributeName, attribute)
            view.setTextColor(textColor)
        } else {
            // A fixed text color is paired with the pro drawable.
            view.setTextColor(-1)
            view.background = backgroundDrawable
        }
    }

    companion object {
        private const val DEFAULT_STYLE_ATTR = 0
    }

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.view_nutrition_value, this, true)

        icon = view.findViewById(R.id.icon)
        nameView = view.findViewById(R.id.itemName)
        valueView = view.findViewById(R.id.itemValue)

        proDrawable = ContextCompat.getDrawable(context, R.drawable.pro_background)!!
        unit = context.getString(R.string.unit_g)

        // Reads the styleable array by index. Premium defaults to true when the attribute is
        // unset, so a row is gated unless its layout says otherwise. The array is recycled once it
        // has been read.
        val typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NutritionViewItem, DEFAULT_STYLE_ATTR, 0)
        val name = typedArray.getString(1)
        val hint = typedArray.getString(0)
        val premiumRequired = typedArray.getBoolean(2, true)
        val premiumLabel = typedArray.getString(3)
        typedArray.recycle()

        setName(name)
        setHint(hint)
        // The value starts at "-". setRequirePremium and setPremiumText each call refresh, so the
        // final state reflects both the flag and the label.
        setValue(Optional.absent())
        setRequirePremium(premiumRequired)
        setPremiumText(premiumLabel)
    }
}
