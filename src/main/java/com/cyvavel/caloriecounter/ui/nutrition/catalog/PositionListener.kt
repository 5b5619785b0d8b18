/*
 * Declares a single callback through which a selected integer position is reported.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog

interface PositionListener {
    fun onPositionSelected(position: Int)
}
