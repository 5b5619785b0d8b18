/*
 * Holds the icon, secondary icon, title and subtitle views of one list row, looked up once when
 * the holder is built, and makes the row clickable.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvavel.caloriecounter.R

class ItemViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {

    init {
        view.isClickable = true
    }

    val iconView: ImageView = view.findViewById(R.id.icon)
    val secondaryIconView: ImageView = view.findViewById(R.id.secondary_icon)
    val titleView: TextView = view.findViewById(R.id.title)
    val subtitleView: TextView = view.findViewById(R.id.subtitle)
}
