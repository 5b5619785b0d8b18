/*
 * Dialog button handler that closes the dialog it is attached to, whichever button was pressed.
 */
package com.cyvavel.caloriecounter.ui.common.nutrition.display

import android.content.DialogInterface

class DismissDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
