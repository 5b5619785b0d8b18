/*
 * Lists weight types in a RecyclerView and reports the tapped one through onWeightTypePicked,
 * passing itself so the caller can dismiss it. The type to preselect arrives as an enum name under
 * WEIGHT_TYPE_KEY. onCreateDialog marks that type's row as selected on the adapter and
 * smooth-scrolls so the row just above it is at the top. The close button only dismisses, without
 * calling onWeightTypePicked. showPicker uses the class's simple name as the tag.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.facts.WeightType

class WeightTypePickerDialog : DialogFragment(), DialogInterface {
    /**
     * Assigned only in onCreateDialog; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var weightTypeAdapter: WeightTypePickerAdapter

    /**
     * The adapter callback reads this at click time, so it must be set before the user taps a row;
     * while it is null, taps do nothing.
     */
    var onWeightTypePicked: ((WeightTypePickerDialog, WeightType) -> Unit)? =
        null

    override fun cancel() {
        // Throws if called before the dialog has been created.
        dialog!!.cancel()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        val dialogView =
            inflater.inflate(R.layout.add_nutrition_sheet, null)
        (dialogView.findViewById<View>(R.id.txt_title) as TextView)
            .text =
            requireContext().getText(R.string.weight_types)
        val closeImageView =
            dialogView.findViewById<View>(R.id.btn_close)
        closeImageView
            .setOnClickListener { dismiss() }
        val recyclerView =
            dialogView.findViewById<RecyclerView>(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(activity)
        weightTypeAdapter =
            WeightTypePickerAdapter { weightType: WeightType ->
                onWeightTypePicked?.invoke(this, weightType)
            }
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager
        recyclerView.scrollToPosition(0)
        recyclerView.adapter = weightTypeAdapter
        // valueOf throws IllegalArgumentException for a name that is not a WeightType; a missing
        // argument gives null and no preselection.
        val weightType: WeightType? =
            arguments?.getString(
                WEIGHT_TYPE_KEY,
                null
            )?.let { WeightType.valueOf(it) }
        var position = -1
        if (weightType != null) {
            // Assumes row i shows WeightType.entries[i]; the first index that matches becomes the
            // selection. If none matches, position stays -1.
            for (i in 0 until
                    weightTypeAdapter.itemCount) {
                val aggregatorFunction =
                    WeightType.entries[i]

                if (aggregatorFunction != weightType) continue
                position = i
                weightTypeAdapter.selectedPosition = i
                weightTypeAdapter.notifyItemChanged(i)
                break
            }
        } else {
            weightTypeAdapter.selectedPosition = -1
            weightTypeAdapter.notifyItemChanged(-1)
        }
        // scroll so that the row above the selected type sits at the top
        val scrollerPos: Int =
            if (0 == position || -1 == position) -1 else position - 1
        if (-1 != scrollerPos) {
            val smoothScroller: LinearSmoothScroller =
                WeightTypeScroller(
                    requireActivity()
                )
            smoothScroller.targetPosition = scrollerPos
            layoutManager.startSmoothScroll(smoothScroller)
        }
        val alertDialogBuilder = AlertDialog.Builder(requireActivity())
        alertDialogBuilder.apply {
            setView(dialogView)
        }
        val dialog = alertDialogBuilder.create()
        // A transparent window lets the add_nutrition_sheet layout draw its own background instead
        // of the default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    fun showPicker(fragmentManager: FragmentManager) {
        super.show(fragmentManager, this::class.java.simpleName)
    }

    class WeightTypeScroller(context: Context?) :
        LinearSmoothScroller(context) {
        /**
         * -1 is LinearSmoothScroller.SNAP_TO_START, which lines the target row's top up with the
         * top of the list.
         */
        override fun getVerticalSnapPreference(): Int {
            return -1
        }
    }

    companion object {
        /**
         * Its value in the arguments is a WeightType name, read back with valueOf.
         */
        const val WEIGHT_TYPE_KEY = "weight_type"
    }
}
