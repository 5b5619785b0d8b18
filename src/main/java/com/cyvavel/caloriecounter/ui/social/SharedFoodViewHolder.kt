package com.cyvavel.caloriecounter.ui.social

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyvavel.caloriecounter.ui.CircleImageHolder as AvatarViews

/**
 * Views are looked up once here and reused across every bind of this holder.
 */
class SharedFoodViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val avatarViews: AvatarViews =
        AvatarViews(
            view,
            2131297141,
            2131297142,
        )
    val nameView: TextView = view.findViewById(2131297144)
    val infoView: TextView = view.findViewById(2131297143)
}
