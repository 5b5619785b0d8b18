/*
 * Keeps a flat list of row objects whose RowType ordinal is the view type, so onCreateViewHolder
 * picks a header or consumption holder and onBindViewHolder fills it from the row and
 * dailyNutrients. Click listeners get the adapter and a row id rather than a position, and
 * updateConsumptions finds the row again by that id. addConsumption keeps the meal grouping on
 * insert, drawing ids from nextId. dailyNutrients must be set before any bind or add.
 */
package com.cyvavel.caloriecounter.ui.date.diary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.common.CommonHelpers
import app.diary.ConsumptionClickListener
import app.diary.ConsumptionLongClickListener
import app.diary.ConsumptionTypeClickListener
import app.diary.RowRefreshTask
import app.util.AppUtils
import callbacks.MoveAllHandler
import callbacks.SingleMoveHandler
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.core.macronutrition.MutableDailyNutrients
import com.cyvavel.caloriecounter.ui.date.home.drill.DrillClickListener
import com.google.common.base.Optional
import java.util.Locale

/**
 * The diary rows of one day: a header per meal followed by that meal's consumptions, in meal
 * order. [host] is the ConsumptionDiaryFragment that shows them; DailyNutrientsObserver fills
 * [rows] and [dailyNutrients].
 */
class ConsumptionDiaryAdapter(val host: Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** One diary row; [id] stays unique across rebuilds, [isSelected] marks a row being moved. */
    abstract class RowItem(val id: Long) {
        /**
         * Read only in onBindViewHolder, which paints the diary_selected_row color while it is
         * true; updateConsumptions sets it.
         */
        var isSelected = false

        abstract fun type(): RowType

        /**
         * The ordinals are the view types: getItemViewType returns them, and onCreateViewHolder
         * builds a TypeViewHolder for CONSUMPTION_TYPE's ordinal and a ConsumptionViewHolder for
         * any other value.
         */
        enum class RowType { CONSUMPTION_TYPE, CONSUMPTION }
    }

    class ConsumptionTypeRow(id: Long, val consumptionType: ConsumptionType) : RowItem(id) {
        override fun type() = RowType.CONSUMPTION_TYPE
    }

    class ConsumptionRow(id: Long, val consumption: Consumption) : RowItem(id) {
        override fun type() = RowType.CONSUMPTION
    }

    /**
     * Each ConsumptionRow follows its meal's header, and headers stay ordered by comparing their
     * ConsumptionType, which addConsumption relies on when it searches for insert positions.
     */
    val rows = ArrayList<RowItem>()
    lateinit var dailyNutrients: MutableDailyNutrients
    /**
     * Only grows: each row built here takes the current value and bumps it, two for a new meal
     * header with its row, one otherwise.
     */
    var nextId = 0L

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = rows[position].type().ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == RowItem.RowType.CONSUMPTION_TYPE.ordinal) {
            TypeViewHolder(inflater.inflate(R.layout.item_diary_consumption_type, parent, false))
        } else {
            ConsumptionViewHolder(inflater.inflate(R.layout.item_diary_consumption, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        val context = holder.itemView.context
        // Holders are recycled, so an unselected row must reset its background to color 0
        // (transparent) or it keeps a previous row's highlight.
        holder.itemView.setBackgroundColor(
            if (row.isSelected) ContextCompat.getColor(context, R.color.diary_selected_row) else 0
        )
        if (row is ConsumptionTypeRow && holder is TypeViewHolder) {
            val type = row.consumptionType
            holder.icon.setImageResource(CommonHelpers.getConsumptionIconRes(type))
            holder.name.setText(CommonHelpers.getConsumptionLabelRes(type))
            // The header shows the meal's total from dailyNutrients, not a sum over the rows;
            // reading it before dailyNutrients is set throws.
            holder.calories.text = AppUtils.getFormattedString(context, dailyNutrients.getFactsFor(type).calories)
            holder.move.setOnClickListener(ConsumptionTypeClickListener(this, type, row.id))
        } else if (row is ConsumptionRow && holder is ConsumptionViewHolder) {
            val consumption = row.consumption
            holder.name.text = consumption.foodName.titleDisplay
            // The grams are rounded to a whole number, e.g. 152.6 is shown as 153 followed by the
            // grams abbreviation.
            holder.amount.text = String.format(
                Locale.getDefault(), "%.0f %s", consumption.weightGrams,
                context.getString(R.string.all_grams_abv)
            )
            holder.calories.text = AppUtils.getFormattedString(context, consumption.facts.calories)
            // Listeners carry row.id instead of the position, because inserts shift positions
            // after the bind.
            holder.itemView.setOnClickListener(DrillClickListener(this, consumption, row.id))
            holder.itemView.setOnLongClickListener(ConsumptionLongClickListener(this, consumption, row.id))
            holder.move.setOnClickListener(ConsumptionClickListener(this, consumption, row.id))
        }
    }

    /** Position of [row] in [rows], absent once the row is gone. */
    fun findRowPosition(row: RowItem): Optional<Int> {
        val position = rows.indexOf(row)
        return if (position < 0) Optional.absent() else Optional.of(position)
    }

    /**
     * Adds a consumption that was just saved for the shown day: after the last row of its meal,
     * or under a new header placed in meal order when it is the meal's first.
     */
    fun addConsumption(consumption: Consumption) {
        val type = consumption.consumptionType
        // A true result is handled as the meal's first consumption: header and row are inserted
        // together.
        if (dailyNutrients.addConsumption(consumption)) {
            // Example: with headers A and C, adding to B finds C's header, say at 3, so B's header
            // goes to 3, the row to 4 and C moves to 5; with no later meal, both are appended.
            var at = rows.indexOfFirst { it is ConsumptionTypeRow && it.consumptionType > type }
            if (at < 0) at = rows.size
            rows.add(at, ConsumptionTypeRow(nextId++, type))
            rows.add(at + 1, ConsumptionRow(nextId++, consumption))
            notifyItemRangeInserted(at, 2)
        } else {
            // Starts below the meal's header and walks past its rows, e.g. header at 2 with rows
            // at 3 and 4 yields 5; with no such header, the walk starts at 0.
            var at = rows.indexOfFirst { it is ConsumptionTypeRow && it.consumptionType == type } + 1
            while (at < rows.size && rows[at] is ConsumptionRow) at++
            rows.add(at, ConsumptionRow(nextId++, consumption))
            notifyItemInserted(at)
        }
        // The meal header shows the meal's calories.
        notifyItemChanged(rows.indexOfFirst { it is ConsumptionTypeRow && it.consumptionType == type })
    }

    /**
     * Starts moving [consumptions], shown by the row [rowId], to another day: the row is marked and
     * MoveConsumptionDialog opens, asking for the day (and the grams when a single consumption is
     * moved from its own row). Closing the dialog clears the mark.
     */
    fun updateConsumptions(consumptions: List<Consumption>, rowId: Long) {
        // Looked up by id because the position known at bind time may be stale; a missing row or
        // an empty list leaves nothing marked and opens no dialog.
        val position = rows.indexOfFirst { it.id == rowId }
        if (position < 0 || consumptions.isEmpty()) return
        val row = rows[position]
        row.isSelected = true
        notifyItemChanged(position)

        // Any host other than a ConsumptionDiaryFragment throws ClassCastException here.
        val fragment = host as ConsumptionDiaryFragment
        val dialog = MoveConsumptionDialog()
        val args = Bundle()
        // A consumption row fills the arguments from the first consumption and uses the
        // single-move callback; a header row gives the meal's label and the move-all callback.
        if (row is ConsumptionRow) {
            args.putString("name", consumptions[0].foodName.titleDisplay)
            args.putDouble("grams", consumptions[0].weightGrams)
            dialog.singleMoveCallback = SingleMoveHandler(fragment, consumptions)
        } else {
            val type = (row as ConsumptionTypeRow).consumptionType
            args.putString("name", fragment.getString(CommonHelpers.getConsumptionLabelRes(type)))
            dialog.moveAllCallback = MoveAllHandler(fragment, consumptions)
        }
        dialog.arguments = args
        dialog.rowCallback = RowRefreshTask(fragment, row)
        dialog.show(fragment.parentFragmentManager)
    }

    class TypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.diary_type_icon)
        val name: TextView = view.findViewById(R.id.diary_type_name)
        val calories: TextView = view.findViewById(R.id.diary_type_calories)
        val move: View = view.findViewById(R.id.diary_type_move)
    }

    class ConsumptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.diary_consumption_name)
        val amount: TextView = view.findViewById(R.id.diary_consumption_amount)
        val calories: TextView = view.findViewById(R.id.diary_consumption_calories)
        val move: View = view.findViewById(R.id.diary_consumption_move)
    }
}
