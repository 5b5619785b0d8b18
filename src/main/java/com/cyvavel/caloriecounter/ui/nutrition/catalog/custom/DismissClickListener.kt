package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import android.content.DialogInterface
import com.cyvavel.caloriecounter.ui.date.home.waterview.HomeWaterContainerView

class DismissClickListener(private val kind: Int) :
    DialogInterface.OnClickListener {

    /**
     * Every kind, including unknown values, only dismisses. The clicked button index is ignored.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        when (this.kind) {
            0 -> di.dismiss()
            1 -> di.dismiss()
            else ->   { val w = HomeWaterContainerView.DEFAULT_INTAKE
                di.dismiss() }
        }
    }
}
