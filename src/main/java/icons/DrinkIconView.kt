package icons

import android.content.Context
import android.graphics.drawable.TransitionDrawable
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView

/**
 * One drink in the water card: an empty/full picture pair that cross-fades when [filled] changes.
 * Sizes are in dp, one pair for bottles and one for every other drink size.
 */
class DrinkIconView(context: Context) : AppCompatImageView(context) {
    var filled: Boolean = false
    lateinit var transitionDrawable: TransitionDrawable

    val bottleWidth = 24
    val bottleHeight = 48
    val otherWidth = 32
    val otherHeight = 40

    init {
        // WaterContainerView resizes the icon through MarginLayoutParams before adding it.
        layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /** A tap fills an empty drink or empties a full one before the container's click listener reads it. */
    override fun performClick(): Boolean {
        filled = !filled
        if (filled) transitionDrawable.startTransition(100) else transitionDrawable.reverseTransition(100)
        return super.performClick()
    }
}
