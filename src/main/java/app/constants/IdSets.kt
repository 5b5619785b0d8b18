/*
 * Holds one shared set containing the type ids 7 and 20.
 */
package app.constants

import com.cyvavel.caloriecounter.ui.utils.MiscUtils

object IdSets {
    @Suppress("UNCHECKED_CAST")
    val typeIds: Set<Int> = MiscUtils.setOf(7, 20) as Set<Int>
}
