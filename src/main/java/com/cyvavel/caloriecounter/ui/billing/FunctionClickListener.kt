package com.cyvavel.caloriecounter.ui.billing

import android.view.View

class FunctionClickListener(
    private val kind: Int,
    private val callback: ((View) -> Unit)
) : View.OnClickListener {
    /**
     * This throws if the click arrives with a null view.
     */
    override fun onClick(view: View?) {
        // Kind 0 is used by RateUsView; every kind forwards the click the same way.
        when (kind) {
            0 -> callback(view!!)
            else -> callback(view!!)
        }
    }
}
