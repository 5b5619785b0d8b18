/*
 * Wraps a SeekBar in a vertical layout with title, hint, min, max and current-value texts, and
 * exposes values in its own units rather than step indices. A value maps to index (value -
 * minValue) / progressBarStep and back as index * progressBarStep + minValue, so values snap down
 * to the step grid. State is saved in its own Bundle, and the listener hears only changes made by
 * the user.
 */
package com.cyvavel.caloriecounter.ui.nutrition.ratio.edit

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.cyvavel.caloriecounter.R
import java.util.Locale

/**
 * Custom SeekBar with label, progress view and info about the current value.
 */
class StyledSeekBar(context: Context, attributeSet: AttributeSet?) :
    LinearLayout(context, attributeSet, 0), SeekBar.OnSeekBarChangeListener {
    private val locale: Locale
    private val titleView: TextView
    private val hintView: TextView
    private val minView: TextView
    private val maxView: TextView
    private val progressTextView: TextView
    private val seekBar: AppCompatSeekBar
    /**
     * When true the current value shows without a percent sign; the flag is read only when the
     * text is next rewritten.
     */
    private var hidePercentage = false

    /**
     * The setter rounds down to a multiple of the step, so with step 5 a value of 1803 becomes
     * 1800. maxSteps is not rescaled, so the maximum moves with the minimum; set minValue before
     * maxValue.
     */
    var minValue = 0
        set(value) {
            field = (value / progressBarStep) * progressBarStep
            minView.text = String.format(Locale.getDefault(), "Min %d", field)
        }

    /**
     * Stored as a step count above minValue: with minValue 1800 and step 5, setting 2203 gives 80
     * steps and a maximum of 2200.
     */
    var maxValue: Int
        get() = maxSteps * progressBarStep + minValue
        set(value) {
            maxSteps = (value - minValue) / progressBarStep
            maxView.text = String.format(locale, "Max %d", maxSteps * progressBarStep + minValue)
            seekBar.max = maxSteps
        }

    /**
     * The SeekBar clamps the index to 0..maxSteps, so a value past either end reads back as that
     * end.
     */
    var progress: Int
        get() = seekBar.progress * progressBarStep + minValue
        set(progress) {
            seekBar.progress = (progress - minValue) / progressBarStep
            setProgressText(progress)
        }
    /**
     * Default range is 100 steps of 1 from 0; these fields are initialized before the init block
     * at the end of the class runs, since initializers run in declaration order.
     */
    private var maxSteps = 100
    private var progressBarStep = 1

    var progressChangeListener: ProgressChangeListener? = null

    private fun setProgressText(progress: Int) {
        val text =
            if (hidePercentage) String.format(locale, "%d", progress) else String.format(
                locale,
                "%d%%",
                progress
            )
        progressTextView.text = text
    }

    /**
     * Refreshes the text on every change but notifies the listener only for user drags, so
     * programmatic updates from the fragment cannot loop back into updateRatios.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        setProgressText(progress * progressBarStep + minValue)
        if (fromUser) {
            progressChangeListener?.onRatioChanged()
        }
    }

    /**
     * Restores min before max and progress, then reapplies the saved step, which recomputes range
     * and position on the new step grid; a state that is not a Bundle passes straight to the
     * superclass.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        val newState = if (state is Bundle) {
            setTitle(state.getString(TITLE))
            setHint(state.getString(HINT))
            setHidePercentage(state.getBoolean(HIDE_PERCENTAGE))
            minValue = state.getInt(MIN)
            maxValue = state.getInt(MAX)
            progress = state.getInt(PROGRESS)
            setProgressBarStep(state.getInt(PROGRESS_STEP))
            state.getParcelable<Parcelable>(SUPER_STATE)
        } else state
        super.onRestoreInstanceState(newState)
    }

    /**
     * Wraps the superclass state together with this view's values, kept in value units rather than
     * step indices.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val parcelable = super.onSaveInstanceState()
        val bundle = Bundle().apply {
            putParcelable(SUPER_STATE, parcelable)
            putString(TITLE, titleView.text.toString())
            putString(HINT, hintView.text.toString())
            putBoolean(HIDE_PERCENTAGE, hidePercentage)
            putInt(MIN, minValue)
            putInt(MAX, maxValue)
            putInt(PROGRESS, progress)
            putInt(PROGRESS_STEP, progressBarStep)
        }
        return bundle
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    fun setHint(s: String?) {
        hintView.text = s
    }

    fun setTitle(s: String?) {
        titleView.text = s
    }

    /**
     * Keeps the maximum and progress in value units across a step change: with range 0 to 200 at
     * step 1, switching to step 10 leaves 20 steps and still a maximum of 200.
     */
    fun setProgressBarStep(step: Int) {
        val currentMax = maxValue
        val currentProgress = progress
        progressBarStep = step
        maxValue = currentMax
        progress = currentProgress
    }

    fun setHidePercentage(s: Boolean) {
        hidePercentage = s
    }

    interface ProgressChangeListener {
        fun onRatioChanged()
    }

    companion object {
        private const val TITLE = "title"
        private const val HINT = "hint"
        private const val HIDE_PERCENTAGE = "hidePercentage"
        private const val MIN = "min"
        private const val MAX = "max"
        private const val PROGRESS = "progress"
        private const val PROGRESS_STEP = "pStep"
        private const val SUPER_STATE = "superState"
    }

    /**
     * Inflates the child views into this layout and reads the XML attributes, which are applied in
     * the same min, max, progress, step order as in restore.
     */
    init {
        val root = LayoutInflater.from(context).inflate(R.layout.progress_bar, this, true)
        locale = Locale.getDefault()
        titleView = root.findViewById(R.id.title)
        hintView = root.findViewById(R.id.hintView)
        minView = root.findViewById(R.id.min)
        maxView = root.findViewById(R.id.max)
        progressTextView = root.findViewById(R.id.progress)
        seekBar = root.findViewById(R.id.progressBar)
        seekBar.setOnSeekBarChangeListener(this)
        // Each instance inflates the same layout, so the inner bars share one id; turning off
        // their saving leaves the position to this view's own Bundle.
        seekBar.isSaveEnabled = false
        orientation = VERTICAL
        if (attributeSet != null) {
            val attributes = context.obtainStyledAttributes(
                attributeSet,
                R.styleable.styledSeekBar, 0, 0
            )
            val title = attributes.getString(R.styleable.styledSeekBar_title)
            val hint = attributes.getString(R.styleable.styledSeekBar_hint)
            val hidePercentage = attributes.getBoolean(R.styleable.styledSeekBar_hidePercentage, false)
            val progressValue = attributes.getInt(R.styleable.styledSeekBar_progress, 0)
            val minValue = attributes.getInt(R.styleable.styledSeekBar_min, this.minValue)
            val maxValue = attributes.getInt(R.styleable.styledSeekBar_max, maxSteps)
            val progressStep = attributes.getInt(R.styleable.styledSeekBar_progressStep, 1)
            // The TypedArray is recycled once every attribute has been read.
            attributes.recycle()
            setTitle(title)
            setHint(hint)
            setHidePercentage(hidePercentage)
            this.minValue = minValue
            this.maxValue = maxValue
            progress = progressValue
            setProgressBarStep(progressStep)
        }
    }
}
