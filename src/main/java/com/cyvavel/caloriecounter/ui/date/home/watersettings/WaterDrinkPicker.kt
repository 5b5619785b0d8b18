/*
 * A compound view that inflates its own layout, then reads its title, subtitle, icon and sizes
 * from XML attributes. Clicks on the row and on its checkbox both go to one internal wrapper,
 * which reports this picker as the clicked view to the single listener stored by the overridden
 * setOnClickListener. The checked look is not changed by clicks here; the owner calls
 * updateCheckedState to set both the checkbox and the title colour.
 */
package com.cyvavel.caloriecounter.ui.date.home.watersettings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.utils.ViewUtils
import app.common.CommonHelpers
import app.util.AppUtils

class WaterDrinkPicker(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet) {

    private val iconView: ImageView
    private val checkBox: CheckBox
    private val titleView: TextView
    private val subtitleView: TextView
    /**
     * Holds the listener given to the overridden setOnClickListener; the internal wrapper forwards
     * every click to it, and nothing happens while it is null.
     */
    private var clickListener: View.OnClickListener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_drink_picker, this, true)
        iconView = view.findViewById(R.id.drinkGlass)
        checkBox = view.findViewById(R.id.checkBox)
        titleView = view.findViewById(R.id.title)
        subtitleView = view.findViewById(R.id.subtitle)

        ViewUtils.setSelectableBackground(view)

        // Passing this instead of the tapped view means a tap on the checkbox reaches the listener
        // looking the same as a tap on the row.
        val view_listener = OnClickListener {
            clickListener?.onClick(this)
        }
        // The super call is needed because this class's own override only stores the listener;
        // storing the wrapper in clickListener would make it call itself on every click.
        super.setOnClickListener(view_listener)
        // The checkbox gets the same wrapper so taps on it reach the listener instead of stopping
        // at the checkbox.
        checkBox.setOnClickListener(view_listener)

        val typedArray =
            context.obtainStyledAttributes(attributeSet, R.styleable.WaterDrinkPicker)
        val title = typedArray.getString(R.styleable.WaterDrinkPicker_pickerTitle)
        val subtitle = typedArray.getString(R.styleable.WaterDrinkPicker_pickerSubtitle)
        // -1 is the value used when the attribute is not set, and it is passed to loadDrawable
        // unchanged.
        val drawableId = typedArray.getResourceId(R.styleable.WaterDrinkPicker_pickerDrawable, -1)
        // Icon width and height default to 50dp converted to pixels, while both margins below
        // default to 0.
        val iconWidth = typedArray.getDimensionPixelSize(
            R.styleable.WaterDrinkPicker_iconWidth,
            ViewUtils.dpToPx(context, 50)
        )
        val iconHeight = typedArray.getDimensionPixelSize(
            R.styleable.WaterDrinkPicker_iconHeight,
            ViewUtils.dpToPx(context, 50)
        )
        val iconMarginTop = typedArray.getDimensionPixelSize(
            R.styleable.WaterDrinkPicker_iconMarginTop,
            0
        )
        val textMarginTop = typedArray.getDimensionPixelSize(
            R.styleable.WaterDrinkPicker_textMarginTop,
            0
        )
        // Every value is read before recycling, since the TypedArray must not be used afterwards.
        typedArray.recycle()

        titleView.text = title
        subtitleView.text = subtitle
        val drawable = CommonHelpers.loadDrawable(context, drawableId)
        iconView.setImageDrawable(drawable)
        (iconView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Adding to the margin keeps whatever the layout XML set; for example 8px from the
            // layout plus 4px from the attribute gives 12px.
            topMargin += iconMarginTop
            width = iconWidth
            height = iconHeight
        }.also {
            // Setting layoutParams again makes the view apply the changed size and margin.
            iconView.layoutParams = it
        }
        (titleView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin += textMarginTop

        }.also {
            titleView.layoutParams = it
        }
    }

    /**
     * Checked shows the theme's primary text colour on the title and ticks the box; unchecked uses
     * the secondary colour and clears it.
     */
    fun updateCheckedState(isChecked: Boolean) {
        if (isChecked) {
            titleView.setTextColor(
                AppUtils.resolveColorByName(
                    context,
                    "resolving textColorPrimary",
                    android.R.attr.textColorPrimary
                )
            )

            checkBox.isChecked = true
        } else {
            titleView.setTextColor(
                AppUtils.resolveColorByName(
                    context,
                    "resolving textColorSecondary",
                    android.R.attr.textColorSecondary
                )
            )

            checkBox.isChecked = false
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        clickListener = l
    }
}
