/*
 * A compound prompt view that inflates its own layout into itself and exposes the icon, progress
 * bar, title, message and action button. The owning screen switches those children between its
 * loading, login, offline and share states, and the view stores a share-click callback for that
 * screen to trigger.
 */
package com.cyvavel.caloriecounter.ui.social

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyvavel.caloriecounter.R

class SharedWithMeActionPromptView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, DEFAULT_STYLE) {
    val iconView: ImageView
    val progressBar: ProgressBar
    val titleView: TextView
    val messageView: TextView
    val actionButton: Button

    /**
     * The view does not invoke this itself; the fragment's share prompt points the action button
     * at it, so the callback is read at click time.
     */
    var onShareFoodClick: (() -> Unit)? = null

    init {
        // With attachToRoot set to true, the layout's children are added to this ConstraintLayout
        // and the returned view is this one, so the lookups below search its own children.
        val view: View = LayoutInflater.from(context).inflate(R.layout.activity_shared_with_me_action_prompt_view, this, true)

        iconView = view.findViewById(R.id.share_food_action_icon)
        progressBar = view.findViewById(R.id.action_progress_bar)
        titleView = view.findViewById(R.id.action_title)
        messageView = view.findViewById(R.id.action_message)
        actionButton = view.findViewById(R.id.action_button)
    }

    fun setOnShareFoodClickListener(onClick: () -> Unit) {
        onShareFoodClick = onClick
    }

    companion object {
        const val DEFAULT_STYLE = 0
    }
}
