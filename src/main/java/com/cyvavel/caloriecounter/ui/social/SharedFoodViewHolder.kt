/*
 * Holds the views of one shared-food list row: an avatar holder built from the row and two view
 * ids, plus name and info text views, all looked up once when the holder is created.
 */
package com.cyvavel.caloriecounter.ui.social

import com.cyvavel.caloriecounter.R
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyvavel.caloriecounter.ui.CircleImageHolder as AvatarViews

class SharedFoodViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val avatarViews: AvatarViews =
        AvatarViews(
            view,
            R.id.shared_food_avatar,
            R.id.shared_food_letter,
        )
    val nameView: TextView = view.findViewById(R.id.shared_food_name)
    val infoView: TextView = view.findViewById(R.id.shared_food_info)
}
