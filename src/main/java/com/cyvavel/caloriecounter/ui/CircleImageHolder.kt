package com.cyvavel.caloriecounter.ui

import android.text.method.KeyListener
import android.text.method.NumberKeyListener
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText
import com.cyvavel.caloriecounter.ui.nutrition.catalog.common.CircleTextImageView
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Holds two related objects, depending on the constructor: an image view with its text view,
 * a lock with its token map, or an EditText with its emoji helper.
 */
class CircleImageHolder {
    /**
     * What lock and map hold depends on the constructor. Methods cast them, so calling a method
     * meant for another constructor throws ClassCastException.
     */
    val lock: Any
    val map: Any

    constructor(parentView: View, imageId: Int, textId: Int) {
        lock = parentView.findViewById<CircleImageView>(imageId)
        map = parentView.findViewById<CircleTextImageView>(textId)
        (map as View).visibility = View.INVISIBLE
    }
}
