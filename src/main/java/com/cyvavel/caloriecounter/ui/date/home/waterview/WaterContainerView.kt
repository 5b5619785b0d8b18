/*
 * Draws a grid of at most five by five drink icons in a ConstraintLayout, where each filled icon
 * counts as one unit of water intake. Icons are created by createIconView, added with an animation
 * by addIconView and chained by appendIcon, which ties each one to the icon on its left or to the
 * first icon of the row above. Clicking an icon either appends another icon or removes the icons
 * after it, then rebuilds a WaterIntake from the number of filled children. This is reported
 * through changeListener, which is cast to HomeWaterContainerView. applyWaterIntake goes the other
 * way: it restyles the icons for a new drink size, then adds or removes icons and fills the first
 * ones to match a stored intake.
 */
package com.cyvavel.caloriecounter.ui.date.home.waterview

import android.content.Context
import android.graphics.drawable.TransitionDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.water.DrinkSize
import com.cyvavel.caloriecounter.ui.utils.ViewUtils
import app.common.CommonHelpers
import icons.DrinkIconView
import waterintake.WaterIntake

/**
 * The container is the click listener for every icon it creates, so all icon taps go to onClick
 * below.
 */
class WaterContainerView(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet), View.OnClickListener {

    /**
     * Icon ids come from this counter, which is increased before each id is assigned and decreased
     * for each removed icon, so the next icon reuses the freed ids.
     */
    private var iconIdCounter: Int = 123321
    /**
     * Rows times columns caps the grid at 25 icons; appendIcon stops there and applyWaterIntake
     * clamps larger intakes to it.
     */
    private val columns = 5
    private val rows = 5
    /**
     * Set in init before createIconView reads its size; otherwise the lateinit access would throw.
     */
    private lateinit var waterIntake: WaterIntake
    var changeListener: WaterChangedListener? = null

    init {
        // The starting size is BOTTLE, so the first icon is built with bottle drawables and bottle
        // dimensions.
        waterIntake = WaterIntake(null, null, 0, DrinkSize.BOTTLE, null)
        val iconView = createIconView(context)
        addIconView(iconView)

        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        // 3 is ConstraintSet.TOP, so this pins the first icon's top to the container's top.
        constraintSet.connect(iconView.id, 3, id, 3, 0)
        constraintSet.getConstraint(iconView.id).layout.verticalBias = 0.5f
        constraintSet.applyTo(this)
    }

    /**
     * Declares no methods; onClick and applyWaterIntake cast any listener to
     * HomeWaterContainerView, so another implementation fails with ClassCastException.
     */
    interface WaterChangedListener {

    }

    /**
     * Marks the first num children filled and the rest empty, running a transition only where the
     * state actually changes; for example, with 5 children and num 3, children 0 to 2 fill and 3
     * and 4 empty. Every child must be a DrinkIconView.
     */
    private fun setNumOfFullIcons(num: Int) {
        var numOfFull = 0
        for (i in 0 until childCount) {
            val drinkIconView = getChildAt(i) as DrinkIconView
            if (numOfFull < num) {
                if (!drinkIconView.filled) {
                    drinkIconView.transitionDrawable.startTransition(100)
                    drinkIconView.filled = true
                }
                numOfFull++
            } else {
                if (drinkIconView.filled) {
                    drinkIconView.transitionDrawable.reverseTransition(100)
                    drinkIconView.filled = false
                }
            }
        }
    }

    /**
     * Counts the filled children and stores a copy of the cached intake with that count, keeping
     * its id, remote id, size and date.
     */
    fun getWaterIntake(): WaterIntake {
        var water = 0
        for (i in 0 until (childCount)) {
            val child = getChildAt(i) as DrinkIconView
            if (child.filled) {
                water++
            }
        }
        val intake = waterIntake
        waterIntake = WaterIntake(intake.id, intake.remoteId, water, intake.size, intake.date)
        return waterIntake
    }

    fun addIconView(iconView: DrinkIconView) {
        val indexToPositionNewChild = childCount
        // The tag stores the child's index at insertion, and onClick passes it to
        // removeIconsAfter.
        iconView.tag = indexToPositionNewChild
        addView(iconView, indexToPositionNewChild)

        val addAnimationSet = AnimationUtils.loadAnimation(
            context,
            R.anim.anim_add_water
        )
        addAnimationSet.duration = 200
        iconView.startAnimation(addAnimationSet)
    }

    fun appendIcon() {
        // A full grid of 25 icons makes this a no-op.
        if (rows * columns == childCount) return

        // This gives the column of the new icon; 0 starts a new row. With 7 children the icon goes
        // in column 2, to the right of child 6, and with 10 children it starts the third row.
        val positionToAppend = childCount % columns
        val iconView = createIconView(context)

        if (positionToAppend > 0) {
            val lastIcon = if (childCount == 0) null else getChildAt(childCount - 1)
            val view = lastIcon ?: this

            addIconView(iconView)
            val constraintSet = ConstraintSet()
            constraintSet.clone(this)
            // 1 and 2 are LEFT and RIGHT, so the new icon sits right of the previous one, and the
            // next line aligns their tops.
            constraintSet.connect(iconView.id, 1, view.id, 2, 0)
            constraintSet.connect(iconView.id, 3, view.id, 3, 0)
            constraintSet.getConstraint(iconView.id).layout.horizontalBias = 0.5f
            constraintSet.applyTo(this)
        } else {
            // This is the index of the first icon in the previous row: with 10 children, (2 - 1) *
            // 5 = 5. It is read before addIconView changes childCount.
            val rowIndex = ((childCount / columns) - 1) * columns
            val aboveIcon = getChildAt(rowIndex)
            addIconView(iconView)

            val constraintSet = ConstraintSet()
            constraintSet.clone(this)
            // 4 is BOTTOM, so the new row hangs below the previous row's first icon with an 8dp
            // gap.
            constraintSet.connect(iconView.id, 3, aboveIcon.id, 4, ViewUtils.dpToPx(context, 8))
            constraintSet.applyTo(this)
        }
    }

    /**
     * Tapping the last icon while it is filled appends another; tapping any unfilled icon removes
     * every icon after it; a filled icon that is not last changes nothing in the grid. The
     * listener is notified in all cases.
     */
    override fun onClick(view: View) {
        val iconView = view as DrinkIconView
        val viewBeingClickedId = iconView.id
        val lastIconView = if (childCount == 0) null else getChildAt(childCount - 1)
        // The clicked view is a child, so the container has at least one child here.
        val isLastIconBeingClicked = viewBeingClickedId == lastIconView!!.id
        val iconWasFilledWhenClicked = iconView.filled

        if (iconWasFilledWhenClicked && isLastIconBeingClicked) {
            appendIcon()
        } else if (!iconWasFilledWhenClicked) {
            removeIconsAfter(iconView.tag as Int)
        }

        changeListener?.let {
            val homeView = it as HomeWaterContainerView
            val water = getWaterIntake()
            homeView.intakeListener?.onWaterChanged(water)
            homeView.setWaterAmount(water.size.toAmount(water.intake))
        }
    }

    /**
     * When the drink size differs from the cached one, this clamps the intake to 25, reports the
     * clamped value, and swaps the drawables and dimensions of every existing icon. It then adds
     * or removes icons toward the stored count and fills the first ones.
     */
    fun applyWaterIntake(waterIntake: WaterIntake): WaterIntake {
        var intake = waterIntake
        if (this.waterIntake.size != waterIntake.size) {
            // For example, an intake of 30 becomes 25 and is reported to the listener before the
            // icons are restyled.
            if (intake.intake > rows * columns) {
                intake = WaterIntake(intake.id, intake.remoteId, rows * columns, intake.size, intake.date)
                this.waterIntake = intake
                changeListener?.let {
                    val homeView = it as HomeWaterContainerView
                    homeView.intakeListener?.onWaterChanged(intake)
                    homeView.setWaterAmount(intake.size.toAmount(intake.intake))
                }
            }
            this.waterIntake = intake

            for (i in 0 until childCount) {
                if (DrinkSize.BOTTLE.equals(intake.size)) {
                    val view = getChildAt(i) as DrinkIconView
                    val (width, height) = Pair(view.bottleWidth, view.bottleHeight)
                    (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        this.width = ViewUtils.dpToPx(view.context, width)
                        this.height = ViewUtils.dpToPx(view.context, height)
                    }.also {
                        view.layoutParams = it
                    }

                    val drawables = arrayOf(
                        CommonHelpers.loadDrawable(view.context, R.drawable.bottle_empty),
                        CommonHelpers.loadDrawable(view.context, R.drawable.bottle_full)
                    )
                    view.transitionDrawable = TransitionDrawable(drawables).apply {
                        isCrossFadeEnabled = true
                    }
                    if (view.filled) {
                        view.transitionDrawable.reverseTransition(100)
                        view.setImageDrawable(view.transitionDrawable)
                    } else {
                        view.setImageDrawable(view.transitionDrawable)
                    }
                } else {
                    val view = getChildAt(i) as DrinkIconView
                    val (width, height) = Pair(view.otherWidth, view.otherHeight)
                    (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        this.width = ViewUtils.dpToPx(view.context, width)
                        this.height = ViewUtils.dpToPx(view.context, height)
                    }.also {
                        view.layoutParams = it
                    }

                    val drawables = arrayOf(
                        CommonHelpers.loadDrawable(view.context, R.drawable.other_empty),
                        CommonHelpers.loadDrawable(view.context, R.drawable.other_full)
                    )
                    view.transitionDrawable = TransitionDrawable(drawables).apply {
                        isCrossFadeEnabled = true
                    }
                    if (view.filled) {
                        view.transitionDrawable.reverseTransition(100)
                        view.setImageDrawable(view.transitionDrawable)
                    } else {
                        view.setImageDrawable(view.transitionDrawable)
                    }
                }
            }
            intake = this.waterIntake
        }
        this.waterIntake = intake
        val max = intake.intake
        val current = childCount
        // When there are more icons than the intake count, the icons after index max are removed;
        // otherwise appendIcon runs in a loop, bounded by its own 25-icon cap.
        if (current > max) {
            removeIconsAfter(max)
        } else {
            for (i in current - 1 until max) {
                appendIcon()
            }
        }
        setNumOfFullIcons(max)
        return this.waterIntake
    }

    /**
     * The new icon gets the theme's selectable foreground, a size and an empty/full drawable pair
     * chosen by the cached drink size, a fresh id, and this container as its click listener.
     */
    fun createIconView(context: Context): DrinkIconView {
        val iconView = DrinkIconView(context)
        // The theme attribute is resolved through a TypedArray, which is recycled once the
        // drawable has been read.
        val drawable = iconView.context.obtainStyledAttributes(
            intArrayOf(android.R.attr.selectableItemBackground)
        ).let {
            val d = it.getDrawable(0)
            it.recycle()
            d
        }
        iconView.foreground = drawable
        iconView.isClickable = true
        iconView.isFocusable = true

        if (DrinkSize.BOTTLE.equals(waterIntake.size)) {
            val (width, height) = Pair(iconView.bottleWidth, iconView.bottleHeight)
            (iconView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                this.width = ViewUtils.dpToPx(iconView.context, width)
                this.height = ViewUtils.dpToPx(iconView.context, height)
            }.also {
                iconView.layoutParams = it
            }

            val drawables = arrayOf(
                CommonHelpers.loadDrawable(iconView.context, R.drawable.bottle_empty),
                CommonHelpers.loadDrawable(iconView.context, R.drawable.bottle_full)
            )
            iconView.transitionDrawable = TransitionDrawable(drawables).apply {
                isCrossFadeEnabled = true
            }
            if (iconView.filled) {
                iconView.transitionDrawable.reverseTransition(100)
                iconView.setImageDrawable(iconView.transitionDrawable)
            } else {
                iconView.setImageDrawable(iconView.transitionDrawable)
            }
        } else {
            val (width, height) = Pair(iconView.otherWidth, iconView.otherHeight)
            (iconView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                this.width = ViewUtils.dpToPx(iconView.context, width)
                this.height = ViewUtils.dpToPx(iconView.context, height)
            }.also {
                iconView.layoutParams = it
            }

            val drawables = arrayOf(
                CommonHelpers.loadDrawable(iconView.context, R.drawable.other_empty),
                CommonHelpers.loadDrawable(iconView.context, R.drawable.other_full)
            )
            iconView.transitionDrawable = TransitionDrawable(drawables).apply {
                isCrossFadeEnabled = true
            }
            if (iconView.filled) {
                iconView.transitionDrawable.reverseTransition(100)
                iconView.setImageDrawable(iconView.transitionDrawable)
            } else {
                iconView.setImageDrawable(iconView.transitionDrawable)
            }
        }

        // ConstraintSet connections refer to icons by id, so each icon needs its own id.
        iconIdCounter++
        iconView.id = iconIdCounter
        iconView.setOnClickListener(this)

        return iconView
    }

    /**
     * Removes children from end down to start + 1, one per recursive call, and never removes start
     * itself; for example, (2, 5) removes 5, 4 and 3.
     */
    fun removeIconsInRange(start: Int, end: Int) {
        if(end == start) {
            return
        }
        removeViewAt(end)
        iconIdCounter--
        removeIconsInRange(start, end-1)
    }

    /**
     * This marks children position + 1 through childCount - 2 as not clickable, then removes every
     * child after position.
     */
    fun removeIconsAfter(position: Int) {
        for (i in position + 1 until childCount - 1) {
            val view = getChildAt(i)
            view.isClickable = false
        }
        removeIconsInRange(position, childCount-1)
    }

    fun setOnWaterChangedListener(listener: WaterChangedListener?) {
        changeListener = listener
    }
}
