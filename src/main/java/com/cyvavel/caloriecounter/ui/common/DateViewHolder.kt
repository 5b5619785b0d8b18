/*
 * Builds the holder for date rows in a RecyclerView: the factory inflates date_item without
 * attaching it, sets the expand icon, and hides the today view when the row is not expandable.
 */
package com.cyvavel.caloriecounter.ui.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyvavel.caloriecounter.R

class DateViewHolder(view: View) : RecyclerView.ViewHolder(view) {

  object ViewHolderFactory {
    fun create(context: Context, parent: ViewGroup, isExpandable: Boolean): DateViewHolder {
      val inflater = LayoutInflater.from(context)
      // attachToRoot is false because RecyclerView adds the item view itself.
      val view = inflater.inflate(R.layout.date_item, parent, false)
      val holder = DateViewHolder(view)
      val imageView = view.findViewById<ImageView>(R.id.expand)
      val resources = view.context.resources
      val theme = view.context.theme
      imageView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_expand_more_black_24dp, theme))
      if (!isExpandable) {
        view.findViewById<View>(R.id.today).visibility = View.GONE
      }
      return holder
    }
  }

  companion object {
    /**
     * View type id for this row kind.
     */
    const val VIEW_TYPE = 0
  }

}
