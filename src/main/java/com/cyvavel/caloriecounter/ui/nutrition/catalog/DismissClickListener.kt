/*
 * Dialog button listener whose only action is dismissing the dialog that was clicked.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog

import android.content.DialogInterface

class DismissClickListener(private val kind: Int) : DialogInterface.OnClickListener {
	override fun onClick(dialog: DialogInterface?, which: Int) {
		dialog!!.dismiss()
	}
}
