/*
 * A rounded, elevated search card that inflates its own layout, watches its EditText and reports
 * the trimmed query to one queryListener. Each edit goes through afterTextChanged, which fades the
 * clear button in or hides it, picks which right-side icon shows, and then either reports at once
 * or, with throttleEnabled, posts a delayed callback through the debouncer's handler when edits
 * come within 500 ms of each other. The right-icon and throttle flags come from XML attributes and
 * survive recreation in a Bundle that wraps the parent state. searchInProgress and the two
 * ResultEvent queues are public so a host can coordinate progress animations.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.barcode.create.DispatchingClickListener
import com.cyvavel.caloriecounter.ui.common.ActionDebouncer
import com.cyvavel.caloriecounter.ui.utils.ViewAnimationStarter
import com.cyvavel.caloriecounter.ui.utils.ViewUtils
import app.ui.dispatch.CallbackRunnable
import actions.ResultEvent
import java.util.concurrent.atomic.AtomicBoolean

class InteractiveSearchView(context: Context, attrs: AttributeSet?) : CardView(context, attrs, 0), TextWatcher,
    ActionDebouncer.ThrottledAction {

    companion object {
        private const val THROTTLE_DELAY_MILLIS = 500L

        private const val SHOW_RIGHT_ICON = "showRightIconOnEmpty"
        private const val THROTTLE_ENABLED = "throttleEnabled"
        private const val PARENT_STATE = "superState"
    }

    interface OnQueryChangedListener {
        fun onQueryChanged(query: String)
    }

    val leftIcon: ImageView
    val progressBar: ProgressBar
    val editText: EditText
    val rightIcon: ImageView
    val clearButton: View

    val searchInProgress = AtomicBoolean(false)
    val showAnimationQueue = ResultEvent<Void>()
    val progressAnimationQueue = ResultEvent<Void>()

    val throttler = ActionDebouncer()

    var throttleEnabled: Boolean = false

    var showRightIconOnEmpty: Boolean = false

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.view_interactive_search, this, true)

        leftIcon = root.findViewById(R.id.left_icon)
        progressBar = root.findViewById(R.id.progress_bar)
        editText = root.findViewById(R.id.edit_text)
        editText.addTextChangedListener(this)
        rightIcon = root.findViewById(R.id.right_icon)
        clearButton = root.findViewById(R.id.clear_button)
        clearButton.setOnClickListener(DispatchingClickListener(this, 3))

        radius = ViewUtils.dpToPx(context, 30).toFloat()
        elevation = ViewUtils.dpToPx(context, 4).toFloat()

        val a = context.obtainStyledAttributes(attrs, R.styleable.InteractiveSearchView)
        // Falls back to -1 when the attribute is absent, and that value is passed to
        // ViewUtils.setImageOrClear as it is.
        val rightIconResId = a.getResourceId(R.styleable.InteractiveSearchView_isv_rightIcon, -1)
        val showRightIconOnEmpty = a.getBoolean(R.styleable.InteractiveSearchView_isv_showRightIconOnEmpty, false)
        val throttleEnabled = a.getBoolean(R.styleable.InteractiveSearchView_isv_throttleEnabled, false)
        a.recycle()

        ViewUtils.setImageOrClear(rightIcon, rightIconResId)

        // This first call runs while the field still holds false, so unless rightIcon is already
        // INVISIBLE it hides rightIcon and shows clearButton; the second call then applies the XML
        // flag.
        updateIconVisibility(textAsString.isEmpty())
        this.showRightIconOnEmpty = showRightIconOnEmpty
        updateIconVisibility(textAsString.isEmpty())

        this.throttleEnabled = throttleEnabled
    }

    /**
     * rightIcon and clearButton swap places: rightIcon shows only when the flag is on and the text
     * is empty, otherwise clearButton shows. Each branch fires only when rightIcon is not yet in
     * its target state, so clearButton is left alone once rightIcon matches. With the flag on,
     * clearing the text shows rightIcon, and typing "a" swaps back to clearButton.
     */
    fun updateIconVisibility(isEmpty: Boolean) {
        when {
            showRightIconOnEmpty && isEmpty && rightIcon.visibility != View.VISIBLE -> {
                rightIcon.visibility = View.VISIBLE
                clearButton.visibility = View.INVISIBLE
            }
            !(showRightIconOnEmpty && isEmpty) && rightIcon.visibility != View.INVISIBLE -> {
                rightIcon.visibility = View.INVISIBLE
                clearButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * With notifyListener false, this watcher is detached during setText, so afterTextChanged does
     * not run: no listener call, no clear-button or icon update and no new throttle timestamp.
     */
    fun setQuery(query: String, notifyListener: Boolean) {
        if (notifyListener) {
            editText.setText(query)
        } else {
            editText.removeTextChangedListener(this)
            editText.setText(query)
            editText.addTextChangedListener(this)
        }
    }

    fun setOnRightIconClickListener(clickListener: OnClickListener) {
        rightIcon.setOnClickListener(clickListener)
    }

    // Text with leading and trailing whitespace and control characters removed
    val textAsString: String
        get() {
            // Scans forward to the first character above ' ', then backward to the last one, so "
            // ab \n" gives "ab". An all-blank text pushes startIndex past endIndex and yields "".
            // Only codes up to U+0020 count, so U+00A0 is kept.
            val text = editText.text.toString()
            var flag = false
            var startIndex = 0
            var endIndex = text.length - 1

            while (startIndex <= endIndex) {
                val reference = if (!flag) startIndex else endIndex
                val lessOrEqual = text[reference] <= ' '
                if (!flag) {
                    if (!lessOrEqual) {
                        flag = true
                    } else {
                        startIndex++
                    }
                } else if (!lessOrEqual) {
                    break
                } else {
                    endIndex--
                }
            }
            return text.subSequence(startIndex, endIndex + 1).toString()
        }

    /**
     * Entry point for ActionDebouncer.ThrottledAction; it reads the text when called rather than
     * using a value captured at edit time.
     */
    override fun run() {
        queryListener?.onQueryChanged(textAsString)
    }

    /**
     * Only a Bundle is unpacked here; any other state goes to super unchanged. The icon
     * arrangement is recomputed with the restored flag before the parent state is handed on.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            val showRightIcon = state.getBoolean(SHOW_RIGHT_ICON)
            val throttleEnabled = state.getBoolean(THROTTLE_ENABLED)

            showRightIconOnEmpty = showRightIcon
            updateIconVisibility(textAsString.isEmpty())
            this.throttleEnabled = throttleEnabled
            super.onRestoreInstanceState(state.getParcelable(PARENT_STATE))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    var queryListener: OnQueryChangedListener? = null

    /**
     * The parent state is nested under PARENT_STATE so onRestoreInstanceState can take it out
     * again.
     */
    override fun onSaveInstanceState(): Parcelable {
        val state = super.onSaveInstanceState()
        return Bundle().also { bundle ->
            bundle.putParcelable(PARENT_STATE, state)
            bundle.putBoolean(SHOW_RIGHT_ICON, showRightIconOnEmpty)
            bundle.putBoolean(THROTTLE_ENABLED, throttleEnabled)
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Do nothing
    }

    override fun afterTextChanged(s: Editable) {
        val query = textAsString
        val available = query.isNotEmpty()
        val shown = clearButton.visibility == View.VISIBLE
        if (available && !shown) {
            // A fade-in is queued only while showAnimationQueue holds nothing, so quick edits do
            // not stack animations; hiding happens at once.
            if (showAnimationQueue.queue.isEmpty())
                showAnimationQueue.onResultAsync(
                    ViewAnimationStarter(
                        clearButton,
                        android.R.anim.fade_in,
                        View.VISIBLE
                    )
                )
        } else if (!available && shown) {
            clearButton.visibility = INVISIBLE
        }
        // May override the clearButton visibility set above, for example hiding it again when the
        // text is empty and the right icon is enabled.
        updateIconVisibility(query.isEmpty())
        if (throttleEnabled) {
            // Edits arriving faster than the throttle delay are reported later instead of right away
            val now = SystemClock.uptimeMillis()
            val lastActionTime = throttler.lastActionTime
            // -1 means no earlier edit. With the last edit at 1000 ms, an edit at 1300 (300 < 500)
            // posts a callback 500 ms later, while one at 1700 reports at once.
            if (lastActionTime != -1L && Math.abs(now - lastActionTime) < THROTTLE_DELAY_MILLIS) {
                throttler.handler.postDelayed(CallbackRunnable(13, throttler, this), THROTTLE_DELAY_MILLIS)
            } else {
                run()
            }
            // Stamped after either branch, so within a fast burst the window is measured from the
            // latest edit.
            throttler.lastActionTime = SystemClock.uptimeMillis()
        } else {
            // Without throttling the already trimmed query is reported on every edit.
            queryListener?.onQueryChanged(query)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Do nothing
    }
}
