/*
 * Reports whether the main FAB tutorial is still pending: true until its flag is stored as true.
 */
package com.cyvavel.caloriecounter.ui.date.home

import android.content.Context

object HomeTutorialPrefs {
    fun isMainButtonTutorialPending(context: Context): Boolean = !context.getSharedPreferences(
        "com.example.caloriecounter",
        Context.MODE_PRIVATE
    ).getBoolean("isHomeFabMainButtonExplained", false)
}
