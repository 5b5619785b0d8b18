/*
 * Runs the given confirm callback first and then dismisses the dialog it was invoked with.
 */
package com.cyvavel.caloriecounter.ui.account

import androidx.fragment.app.DialogFragment

class DataRemovalConfirmListener(
        private val onConfirm: () -> Unit) : Function1<DialogFragment, Unit> {

    override fun invoke(dialog: DialogFragment) {
        onConfirm()
        dialog.dismiss()
    }
}
