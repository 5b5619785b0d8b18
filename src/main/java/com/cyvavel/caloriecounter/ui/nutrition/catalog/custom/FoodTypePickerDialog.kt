/*
 * A dialog that lists food types read from R.array.food_types, sorted, with an optional recipe
 * entry pinned first. It preselects and scrolls to the entry matching a "food_type" argument. A
 * tapped code goes to categoryListener and then to extraCategoryListener. Creator connects the
 * dialog to a MaterialTextInputView. It disables the field's input while the dialog is open,
 * writes the chosen type's title back and validates it, and re-enables input through
 * closeListener. cancel, dismiss and onCancel each report the close, so one close can reach
 * closeListener more than once.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTypeResolver
import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView
import food.FoodEntry

class FoodTypePickerDialog : DialogFragment(), DialogInterface {

    private lateinit var foodTypeAdapter: TextImageAdapter

    fun show(fm: FragmentManager) {
        super.show(fm, FoodTypePickerDialog::class.java.simpleName)
    }

    override fun cancel() {
        dialog!!.cancel()
        // dialog.cancel also reaches onCancel, which calls onClose as well, so listeners must
        // tolerate repeated onClose calls.
        closeListener?.onClose()
    }

    override fun dismiss() {
        super.dismiss()
        closeListener?.onClose()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        closeListener?.onClose()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val factory = requireActivity().layoutInflater
        val view: View = factory.inflate(R.layout.alert_food_type_picker, null)
        view.findViewById<View>(R.id.random_btn)
            .setOnClickListener { cancel() }

        // Saved state wins over arguments. A key missing from saved state falls back to arguments,
        // and a key missing from both means recipes are hidden.
        val displayRecipes = if (savedInstanceState != null)
            savedInstanceState.getBoolean("display_recipes", arguments?.getBoolean("display_recipes", false) ?: false)
        else arguments?.getBoolean("display_recipes", false) ?: false

        val ctx: Context = requireContext()
        val taSrc = ctx.resources.obtainTypedArray(R.array.food_types)
        // The capacity leaves room for the optional recipe entry.
        val entries = ArrayList<FoodEntry>(taSrc.length() + 1)
        for (i in 0 until taSrc.length()) {
            // getResourceId yields -1 for an element that is not a resource reference. The
            // resolver maps each id to the type code stored with the entry.
            val src = taSrc.getResourceId(i, -1)
            val name = taSrc.getString(i)!!
            val code = FoodTypeResolver.fromResourceId(src)
            entries.add(FoodEntry(name, code))
        }

        // Called only after every element is read; the typed array must not be used after this.
        taSrc.recycle()

        // Sorting uses FoodEntry's own ordering and happens before the recipe entry is inserted,
        // so recipes always stay at index 0.
        if (entries.size > 1) entries.sort()

        if (displayRecipes) {
            val code = FoodTypeResolver.fromResourceId(R.string.nutrition_recipe)
            val name = ctx.resources.getString(R.string.nutrition_recipe)

            entries.add(0, FoodEntry(name, code))
        }

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        foodTypeAdapter = TextImageAdapter(entries)

        foodTypeAdapter.listener = { code: Int ->
            if (code != -1) {
                categoryListener?.let {
                    it.onCategorySelected(this, code)
                    extraCategoryListener?.onCategorySelected(this, code)
                }
            }
        }

        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        recycler.setHasFixedSize(true)
        recycler.layoutManager = layoutManager
        recycler.scrollToPosition(0)
        recycler.adapter = foodTypeAdapter

        // Focus/scroll logic
        // if no specific category to scroll to is set, clear selected item
        val foodType = arguments?.getInt("food_type", -1) ?: -1
        var focusedPosition = RecyclerView.NO_POSITION
        // The preselected type comes only from arguments, never from saved state. The first entry
        // with a matching code is selected and becomes the scroll focus; with no match, nothing is
        // selected or scrolled.
        if (foodType != -1) {
            val cats: List<FoodEntry> = foodTypeAdapter.items
            for (i in cats.indices) if (cats[i].category.code == foodType) {
                foodTypeAdapter.selectedPosition = i
                foodTypeAdapter.notifyItemChanged(i)
                focusedPosition = foodTypeAdapter.selectedPosition
                break
            }
        } else {
            foodTypeAdapter.selectedPosition = RecyclerView.NO_POSITION
            foodTypeAdapter.notifyItemChanged(RecyclerView.NO_POSITION)
        }

        // scroll to it if valid
        if (focusedPosition != 0 && focusedPosition != RecyclerView.NO_POSITION) {
            // Targets the entry just above the selection, so that entry snaps to the top and the
            // selection shows second. For example, selected index 5 scrolls to 4. Index 0 is
            // already at the top, so no scroll starts for it.
            val position = focusedPosition - 1
            val scroller = FoodTypeLayoutManager(requireActivity())
            scroller.targetPosition = position
            layoutManager.startSmoothScroll(scroller)
        }

        val builder = AlertDialog.Builder(requireActivity())
        builder.setView(view)
        val dialog = builder.create()
        // Clears the window's default background so only the inflated layout's own background is
        // drawn.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    // <editor-fold desc="Listeners">
    var closeListener: OnCloseListener? = null

    /**
     * Receives the chosen code from the adapter listener; extraCategoryListener is a second,
     * optional receiver that is called after it.
     */
    var categoryListener: OnCategorySelectedListener? = null
    var extraCategoryListener: OnCategorySelectedListener? = null

    fun interface OnCategorySelectedListener {
        fun onCategorySelected(dialog: FoodTypePickerDialog, foodType: Int)
    }

    fun interface OnCloseListener {
        fun onClose()
    }
    // </editor-fold>

    // <editor-fold desc="Static methods">
    object Creator {
        @JvmStatic
        fun create(
            inputView: MaterialTextInputView,
            showRecipes: Boolean
        ): FoodTypePickerDialog {
            // The field stays disabled from creation until closeListener runs, so the returned
            // dialog has to be shown and closed for input to come back.
            inputView.setInputEnabled(false)
            val args = Bundle()
            args.putBoolean("display_recipes", showRecipes)
            val dialog = FoodTypePickerDialog()
            dialog.arguments = args
            // Dismisses first, which also fires closeListener and re-enables the field. It then
            // writes the type's title into the field and validates it.
            dialog.categoryListener = OnCategorySelectedListener { dialog: FoodTypePickerDialog, code: Int ->
                dialog.dismiss()
                val resId = FoodTypeResolver.titleResId(code)
                inputView.setText(resId)
                inputView.validate()
            }
            dialog.closeListener = object : OnCloseListener {
                override fun onClose() {
                    inputView.setInputEnabled(true)
                }
            }

            // When the field already holds text, its resolved type code is stored as food_type so
            // the dialog preselects and scrolls to it. An empty field leaves no preselection.
            inputView.getTrimmedTextOrNull()?.let {
                val `val` = FoodTypeResolver.resolveFoodType(inputView.context, it)
                (dialog.arguments ?: Bundle()).apply {
                    putInt("food_type", `val`)
                    dialog.arguments = this
                }
            }
            return dialog
        }
    } // </editor-fold>
}
