package app.constants

import com.cyvavel.caloriecounter.ui.utils.MiscUtils

object IdSets {
    /**
     * Two fixed ids, built once when IdSets is first used.
     */
    val typeIds: Set<Int> = MiscUtils.setOf(7, 20)
}
