/*
 * Text view drawn on a circular drawable that is recolored through a color filter rather than
 * replaced, so the circle shape survives every recoloring. The init block reads circleBackground
 * from XML and tints only when it differs from white. setFirstLetterTextWithMaterialColor shows
 * the first character of a name and picks the tint from the fixed palette by a sum over the text,
 * so equal texts get equal colors.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.common

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.ColorInt
import com.cyvavel.caloriecounter.R
import app.common.CommonHelpers.Companion.loadDrawable
import kotlin.math.abs
import androidx.appcompat.widget.AppCompatTextView

class CircleTextImageView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs, 0) {
	init {
		val attributes = context.obtainStyledAttributes(attrs, R.styleable.CircleTextImageView)
		val background = attributes.getColor(R.styleable.CircleTextImageView_circleBackground, Color.WHITE)

		this.gravity = Gravity.CENTER
		this.background = loadDrawable(context, R.drawable.view_circle)!!
		// White is the attribute default, so an explicit white value also leaves the drawable
		// untinted.
		if (background != Color.WHITE) {
			setBackgroundColor(background)
		}
		attributes.recycle()
	}

	/**
	 * SRC_ATOP keeps the drawable's alpha, so only the circle's pixels take the color; API 29 and
	 * later use BlendModeColorFilter, older levels the PorterDuff overload.
	 */
	override fun setBackgroundColor(@ColorInt color: Int) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			background.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
		} else {
			background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
		}
	}

	fun setFirstLetterTextWithMaterialColor(text: String) {
		if (text.isNotEmpty()) {
			setText(text[0].toString())
		} else {
			// Empty text clears the label; the sum below stays 0, so index 0 is chosen.
			setText(null)
		}
		val colors = materialColors
		if (colors.isEmpty())
			return
		// the color is picked from the sum of the text's code points
		var nameSum = 0
		var i = 0
		var j: Int
		val len = text.length
		while (i < len) {
			j = text.codePointAt(i)
			nameSum += j
			i += Character.charCount(j)
		}
		// Example: "ab" sums to 97 + 98 = 195, and 195 % 17 = 8 picks the ninth color.
		val idx = abs(nameSum) % colors.size
		setBackgroundColor(colors[idx].toInt())
	}

	companion object {
		val materialColors = listOf(
				4293227379L,
				4293943954L,
				4290406600L,
				4287985101L,
				4286154443L,
				4284790262L,
				4283417591L,
				4283289825L,
				4283283116L,
				4286695300L,
				4289648001L,
				4294937189L,
				4292141399L,
				4294956367L,
				4294948685L,
				4288776319L,
				4287669422L
		)
	}

}
