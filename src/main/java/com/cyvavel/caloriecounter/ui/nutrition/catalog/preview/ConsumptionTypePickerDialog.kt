/*
 * Lets the user pick a consumption type from a list of every ConsumptionType entry, shown in an
 * AlertDialog with a transparent window background. The current type arrives as the int argument
 * "cons_type" and is matched against each entry's code. The matching row is highlighted and
 * smoothly scrolled to the top by PickerSmoothScroller. Tapping a row moves the highlight and
 * reports the type to onTypeSelectedListener together with the dialog itself, but does not dismiss
 * it, so the listener decides whether to close.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.CommonHelpers
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.ui.utils.ViewUtils

class ConsumptionTypePickerDialog : DialogFragment(), DialogInterface {

    var onTypeSelectedListener: ((ConsumptionTypePickerDialog, ConsumptionType) -> Unit)? = null
    lateinit var consumptionTypeAdapter: ConsumptionTypePickerViewAdapter

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    override fun cancel() {
        // Throws if called before onCreateDialog has built the dialog, because dialog is null
        // until then.
        dialog!!.cancel()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view: View = requireActivity().layoutInflater.inflate(R.layout.dialog_consumption_type_picker, null)
        val closeBtn = view.findViewById<View>(R.id.DCTP_a)

        closeBtn.setOnClickListener {
            super.dismiss()
        }

        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(activity)
        // Bundle.getInt yields 0 when the key is absent. A code that matches no entry leaves the
        // type null and selectedPosition at -1, so no row is highlighted.
        val currentConsumableTypeIdx = requireArguments().getInt("cons_type")
        val currentConsumableType: ConsumptionType? = ConsumptionType.entries.firstOrNull { it.code == currentConsumableTypeIdx }

        consumptionTypeAdapter = ConsumptionTypePickerViewAdapter(currentConsumableType) {
            onTypeSelectedListener?.invoke(this, it)
        }
        val recyclerView: RecyclerView = view.findViewById(R.id.DCTP_picker)
        recyclerView.apply {
            setHasFixedSize(true)
            setLayoutManager(layoutManager)
            scrollToPosition(0)
            setAdapter(consumptionTypeAdapter)
        }

        // The layout manager is already attached to the recycler view above, so the scroll it
        // starts snaps the highlighted row to the top.
        val selectedItemPosition = consumptionTypeAdapter.selectedPosition
        val smoothScroller: RecyclerView.SmoothScroller = PickerSmoothScroller(requireActivity())
        smoothScroller.targetPosition = selectedItemPosition
        layoutManager.startSmoothScroll(smoothScroller)

        val builder = AlertDialog.Builder(requireActivity())
        builder.setView(view)
        val dialog = builder.create()
        val dialogWindow = dialog.window
        dialogWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    fun showIn(fragmentManager: FragmentManager) {
        super.show(fragmentManager, ConsumptionTypePickerDialog::class.java.simpleName)
    }

    /**
     * Rows map one to one onto ConsumptionType.entries by index, so a row position and an entry
     * index are interchangeable.
     */
    class ConsumptionTypePickerViewAdapter(currentConsumableType: ConsumptionType?, val onTypeSelected: ((ConsumptionType) -> Unit)?) : RecyclerView.Adapter<ConsumptionTypePickerViewAdapter.ConsumptionTypeViewHolder>() {
        /**
         * Index of the highlighted row, or -1 when the type is null or not found.
         */
        var selectedPosition = ConsumptionType.entries.indexOfFirst { it == currentConsumableType }

        override fun getItemCount(): Int {
            return ConsumptionType.entries.size
        }

        inner class ConsumptionTypeViewHolder(itemView: View, val itemClickListener: ((Int) -> Unit)?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
            val tvType: TextView = itemView.findViewById(R.id.ITCT_timeslotType)
            val ivClockIc: ImageView = itemView.findViewById(R.id.ITCT_clockIc)

            override fun onClick(v: View) {
                // Rebind the old row first so it loses the highlight, then the new row so it gains
                // it. layoutPosition is the row's current place in the list.
                notifyItemChanged(selectedPosition)
                selectedPosition = layoutPosition
                notifyItemChanged(selectedPosition)
                itemClickListener?.invoke(selectedPosition)
            }

            init {
                itemView.setOnClickListener(this)
            }
        }

        override fun onBindViewHolder(viewHolder: ConsumptionTypeViewHolder, position: Int) {
            val consType = ConsumptionType.entries[position]
            viewHolder.ivClockIc.setBackgroundResource(CommonHelpers.getConsumptionIconRes(consType))
            viewHolder.tvType.text = viewHolder.tvType.resources.getString(CommonHelpers.getConsumptionLabelRes(consType))

            val selected = selectedPosition == position
            // Views are recycled, so the unselected branch must reset any highlight a reused row
            // may still carry.
            if (selected)
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.purple_faded_1))
            else ViewUtils.setSelectableBackground(viewHolder.itemView)

        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ConsumptionTypeViewHolder {
            val view: View = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_consumption_type, viewGroup, false)
            // The holder reports only a position, which is turned back into its entry here before
            // reaching onTypeSelected.
            return ConsumptionTypeViewHolder(view) {
                onTypeSelected?.invoke(ConsumptionType.entries[it])
            }
        }

    }
}
