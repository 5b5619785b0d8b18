/*
 * Closes a dialog when one of its buttons is clicked; every kind value takes the same dismiss
 * path, and the button index is ignored.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import android.content.DialogInterface

class DismissClickListener(private val kind: Int) :
    DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        when (this.kind) {
            0 -> di.dismiss()
            1 -> di.dismiss()
            else ->   {
                di.dismiss() }
        }
    }
}
