/*
 * Lists every WeightType entry as one plain text row. The row tapped last is drawn in a highlight
 * color and its WeightType is passed to onWeightTypeSelected. The adapter and its inner ViewHolder
 * share selectedPosition, and each click redraws the old and new rows.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.facts.WeightType
import com.cyvavel.caloriecounter.ui.utils.ViewUtils
import androidx.core.content.ContextCompat

class WeightTypePickerAdapter(
        val onWeightTypeSelected: (WeightType) -> Unit
) : RecyclerView.Adapter<WeightTypePickerAdapter.ViewHolder>() {

    /**
     * Starts at NO_POSITION, so no row is highlighted until the first tap.
     */
    var selectedPosition = RecyclerView.NO_POSITION

    override fun getItemCount(): Int {
        return WeightType.entries.size
    }

    /**
     * Both branches set the background, so a recycled row view never keeps the highlight from an
     * earlier position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val recordType = WeightType.entries[position]
        holder.label.setText(recordType.labelRes())

        val selected = selectedPosition == position
        val itemView = holder.itemView
        if (selected) {
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.info_states))
        } else {
            ViewUtils.setSelectableBackground(itemView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Turns the holder's adapter position back into the WeightType at that index before
        // calling the outside callback.
        return ViewHolder(
                layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false),
                { position -> onWeightTypeSelected(WeightType.entries[position]) }
        )
    }

    /**
     * Declared inner so that onClick can read and change selectedPosition and call
     * notifyItemChanged on the adapter.
     */
    inner class ViewHolder(
            view: View,
            internal val onPositionSelected: ((Int) -> Unit)?
    ) : RecyclerView.ViewHolder(view), View.OnClickListener {
        internal val label: TextView

        init {
            label = view as TextView
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // The old position is rebound first to clear its highlight, and the new one afterwards
            // to draw it.
            notifyItemChanged(selectedPosition)
            selectedPosition = layoutPosition
            notifyItemChanged(selectedPosition)

            onPositionSelected?.invoke(selectedPosition)
        }
    }
}
