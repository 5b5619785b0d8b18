/*
 * Shows a progress bar with an uppercased title. The title turns red once the progress passes the
 * bar's maximum. The title and starting progress come from styled attributes and go through the
 * public setters.
 */
package com.cyvavel.caloriecounter.ui.common.progressbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyvavel.caloriecounter.R
import androidx.core.content.ContextCompat as ColorCompat

class TextProgressBar : ConstraintLayout {
    private val progressBar: ProgressBar
    private val titleText: TextView

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val root = LayoutInflater.from(context).inflate(R.layout.text_progress_bar, this, true)
        progressBar = root.findViewById(R.id.textProgress)
        titleText = root.findViewById(R.id.textProgressTitle)
        val array = this.context.obtainStyledAttributes(attrs, R.styleable.textProgressBar)
        val title = array.getString(R.styleable.textProgressBar_title)
        val initialProgress = array.getInteger(R.styleable.textProgressBar_progress, 0)
        array.recycle()
        setTitle(title)
        setProgress(initialProgress)
    }

    fun setProgress(progress: Int) {
        // ProgressBar clamps the bar to its range, but the check below uses the value that was
        // passed in. With a max of 2000, a progress of 2300 fills the bar and turns the title red.
        progressBar.setProgress(progress, true)
        val max = progressBar.max
        // Highlight the title when the progress exceeds the maximum
        if (progress > max) {
            titleText.setTextColor(ColorCompat.getColor(context, R.color.dangerousRed))
        } else {
            titleText.setTextColor(ColorCompat.getColor(context, R.color.whiteAbsolute))
        }
    }

    /**
     * Changing the maximum does not recolor the title; the color is only recomputed on the next
     * setProgress, so call setMax first.
     */
    fun setMax(max: Int) {
        progressBar.max = max
    }

    fun setTitle(title: String?) {
        // A null title clears the text.
        titleText.text = title?.uppercase()
    }

}
