/*
 * Callback for a shared-food delete that dismisses the dialog and closes the fragment, whatever
 * success flag it receives.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import android.content.DialogInterface

internal class DeleteConfirmationListener(
    private val dialog: DialogInterface,
    private val fragment: SharedFoodDisplayFragment
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        dialog.dismiss()
        fragment.closeFragment()
    }
}
