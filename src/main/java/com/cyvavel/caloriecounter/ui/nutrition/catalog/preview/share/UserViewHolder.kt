/*
 * Holds the views of one share-list row: the share button, the name, the avatar pair and a
 * progress bar, plus the result event that drives the row's animations.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share

import actions.ResultEvent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.CircleImageHolder
import app.common.CommonHelpers

class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val button: Button
    val nameView: TextView
    val avatarHelper: CircleImageHolder
    val progressBar: ProgressBar
    /**
     * One event per holder; the click listener subscribes and starts the button and progress
     * animations on it.
     */
    val resultEvent = ResultEvent<Void?>()

    init {
        button = itemView.findViewById(R.id.user_item_view)
        nameView = itemView.findViewById(R.id.name_view)
        // Wraps the photo view and the first-letter view, which the adapter shows one at a time.
        avatarHelper = CircleImageHolder(
            itemView,
            R.id.locked_item_view,
            R.id.text_item_view
        )
        progressBar = itemView.findViewById(R.id.progress_view)
        // The tag mirrors the background drawable id, and the adapter sets the same pair again on
        // every bind.
        button.background = CommonHelpers.loadDrawable(itemView.context, R.drawable.round_button_green)
        button.tag = R.drawable.round_button_green
        button.isEnabled = true
    }
}
