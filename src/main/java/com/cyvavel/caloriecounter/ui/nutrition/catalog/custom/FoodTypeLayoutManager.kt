/*
 * A smooth scroller that, on vertical scrolls, stops with the target item aligned to the top edge
 * of the list.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

internal class FoodTypeLayoutManager(context: Context) : LinearSmoothScroller(context) {

    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }
}
