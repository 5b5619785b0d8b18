/*
 * Shows FoodEntry rows as an image taken from each entry's category above its name, with at most
 * one row selected. A click rebinds both the previous and the new row, so the highlight moves from
 * one to the other. The click is then passed through FoodTypePickerViewAdapterClickLambda to
 * listener, which may be set at any time before the click.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.utils.ViewUtils
import food.FoodEntry

class TextImageAdapter(val items: ArrayList<FoodEntry>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * -1 means no row is selected; it is also the state before the first click.
     */
    var selectedPosition = -1
    var listener: ((Int) -> Unit)? = null

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always holds, because onCreateViewHolder only ever creates TextImageViewHolder.
        val imageTextHolder = holder as TextImageViewHolder
        val currentItem = items[position]
        val drawableRes = currentItem.category.imageRes
        imageTextHolder.image.setBackgroundResource(drawableRes)
        imageTextHolder.label.text = currentItem.name
        // Only the row whose index equals selectedPosition is painted as selected.
        val isSelected = selectedPosition == position
        holder.itemView.apply {
            when (isSelected) {
                // Recycled row views keep their last background, so unselected rows must get the
                // selectable background back, or an old highlight would stay visible.
                true -> setBackgroundColor(ContextCompat.getColor(context, R.color.selected_item))
                else -> ViewUtils.setSelectableBackground(this)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_view_item, parent, false)

        // The listener is read at click time, so it may be assigned after holders are created.
        // The row position is turned into the row's category code before the listener gets it.
        return TextImageViewHolder(view, FoodTypePickerViewAdapterClickLambda(this))
    }

    inner class TextImageViewHolder(
        view: View,
        private val clickListener: ((Int) -> Unit)?
    ) :
        RecyclerView.ViewHolder(view), View.OnClickListener {
        val image: ImageView = view.findViewById(R.id.recycler_view_item_image_top)
        val label: TextView = view.findViewById(R.id.recycler_view_item_text_bottom)

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Rebinding both positions moves the highlight: going from row 2 to row 5 repaints row
            // 2 as unselected and row 5 as selected.
            val before = selectedPosition
            notifyItemChanged(before)
            selectedPosition = layoutPosition
            notifyItemChanged(selectedPosition)
            // Receives the layout position of the tapped row, which is also the new
            // selectedPosition.
            clickListener?.invoke(selectedPosition)
        }
    }
}
