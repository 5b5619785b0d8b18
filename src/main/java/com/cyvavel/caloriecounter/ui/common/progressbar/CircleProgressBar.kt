/*
 * Shows a circular progress bar with a percentage label and an uppercased title. The title and
 * starting progress come from styled attributes and are applied through the same public setters
 * that callers use later.
 */
package com.cyvavel.caloriecounter.ui.common.progressbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyvavel.caloriecounter.R

class CircleProgressBar(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private val progressBar: ProgressBar
    private val percentText: TextView
    private val titleText: TextView

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.circle_progress_bar, this, true)
        progressBar = root.findViewById(R.id.progressBar)
        percentText = root.findViewById(R.id.percentage)
        titleText = root.findViewById(R.id.title)
        // This runs after inflation because setTitle and setProgress write into the views found
        // above; progress defaults to 0 when the attribute is absent.
        val array = this.context.obtainStyledAttributes(attrs, R.styleable.circleProgressBar)
        val title = array.getString(R.styleable.circleProgressBar_title)
        val initialProgress = array.getInteger(R.styleable.circleProgressBar_progress, 0)
        array.recycle()
        setTitle(title)
        setProgress(initialProgress)
    }

    fun setProgress(progress: Int) {
        // The label shows the value it was given, not the bar's clamped position, so 120 reads
        // "120%". The bar jumps without animation.
        percentText.text = "$progress%"
        progressBar.setProgress(progress, false)
    }

    fun setTitle(title: String?) {
        // A null title clears the text instead of showing "null".
        titleText.text = title?.uppercase()
    }

}
