/*
 * Records a drawable resource id in the holder button's tag and sets it as that button's
 * background when run.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share

import callback.ActionCallback

class ButtonBackgroundAction(val holder: UserViewHolder, val backgroundResId: Int) : ActionCallback {
    override fun run() {
        holder.button.tag = backgroundResId
        holder.button.setBackgroundResource(backgroundResId)
    }
}
