/*
 * Smooth scroller that brings its target item to the top edge of a vertical list.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class PickerSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }
}
