// Library internals that R8 merged into DatePickerFocusListener; nothing in the app calls them and
// their types are not in the build, so this file stays out of the build.
package com.cyvavel.caloriecounter.ui.common

import tasks.TaskController

object DatePickerFocusListenerLibraryParts {
    fun onFocusChange(target: Any, kind: Int) {
    when (kind) {
      else -> {
        val controller = target as TaskController
        controller.applyState(controller.computeState())
      }
    }
    }
}
