/*
 * Binds each consumption of one day to a row showing an image, a name, the weight in grams and a
 * percent coloured by nutrient. The host sets dailyNutrients and nutrientFact from outside. The
 * item count stays zero until dailyNutrients is set, but nutrientFact must also be set before any
 * row binds, or the lateinit read throws. Row taps go through a kind 0 DrillClickListener, which
 * calls the adapter's item click listener copied onto each holder.
 */
package com.cyvavel.caloriecounter.ui.date.home.drill

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.RecyclerView
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.MacroSplit
import com.cyvavel.caloriecounter.core.macronutrition.MutableDailyNutrients
import com.cyvavel.caloriecounter.core.macronutrition.facts.MacroNutritionFacts
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodImageCatalog
import de.hdodenhof.circleimageview.CircleImageView
import androidx.core.content.ContextCompat as ColorCompat
import recycler.ClickableAdapter
import recycler.ClickableViewHolder
import java.util.Locale

class FoodNutrientAdapter: ClickableAdapter<Consumption>() {
    lateinit var dailyNutrients: MutableDailyNutrients
    lateinit var nutrientFact: MacroNutritionFacts.NutritionType

    class FoodNutrientViewHolder(itemView: View): ClickableViewHolder<Consumption>(itemView) {
        val imageView: CircleImageView = itemView.findViewById(R.id.nutrient_view_image_item)
        val nameView: TextView = itemView.findViewById(R.id.nutrient_view_consumable_name)
        val quantityView: TextView = itemView.findViewById(R.id.nutrient_view_quantity_sub_category)
        val percentView: TextView = itemView.findViewById(R.id.nutrient_view_consumption_percent)

        /**
         * Formats with the default locale, so 42 becomes "42 %", and the colour resource is
         * resolved through the row's context.
         */
        fun setPercentAndColor(percentValue: Int, @ColorRes colorId: Int) {
            val formatString =
                String.format(Locale.getDefault(), "%d %%", percentValue)
            percentView.text = formatString
            percentView.setTextColor(ColorCompat.getColor(itemView.context, colorId))
        }
    }

    /** The day shown, or null before the first result arrived. */
    fun currentNutrients(): MutableDailyNutrients? = if (::dailyNutrients.isInitialized) dailyNutrients else null

    override fun getItemCount(): Int {
        // Reporting zero before dailyNutrients is set keeps RecyclerView from calling
        // onBindViewHolder, which reads the lateinit fields.
        return if(::dailyNutrients.isInitialized) dailyNutrients.consumptions.size else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = (holder as FoodNutrientViewHolder)
        // Only a non-null listener is copied, so a recycled holder keeps an earlier listener if
        // the adapter's listener is later cleared.
        itemClickListener?.let {
            viewHolder.itemClickListener = it
        }

        val currentDailyNutrition = dailyNutrients
        val nutritionFact = nutrientFact
        val consumption = currentDailyNutrition.consumptions[position]
        val fullNutrition = consumption.facts
        val imageId = fullNutrition.kind
        val foodName = consumption.foodName
        val fullName = foodName.fullName
        FoodImageCatalog.loadImage(imageId, viewHolder.imageView, fullName)
        val nameText = foodName.titleDisplay
        viewHolder.nameView.text = nameText
        // "%.0f" rounds the weight, so 152.6 grams shows as "153" followed by the grams
        // abbreviation string.
        val quantityLabel = String.format(
            Locale.getDefault(),
            "%.0f %s",
            consumption.weightGrams,
            viewHolder.quantityView.context.resources.getString(R.string.all_grams_abv)
        )
        viewHolder.quantityView.text = quantityLabel
        val macroFacts = fullNutrition.macroFacts
        // The split combines the day's calories with this food's carb, protein and fat values.
        val macroSplit = MacroSplit(
            currentDailyNutrition.facts.calories, macroFacts.carbNutrient,
            macroFacts.proteinNutrient, macroFacts.fatNutrient
        )

        // The value shown as the percent is the split field that matches the nutrient type, and
        // each of the three types has its own colour.
        when(nutritionFact) {
            MacroNutritionFacts.NutritionType.CARBOHYDRATES ->
                viewHolder.setPercentAndColor(
                    macroSplit.carbGrams, R.color.primary_carbohydrates)
            MacroNutritionFacts.NutritionType.FATS ->
                viewHolder.setPercentAndColor(
                    macroSplit.fatGrams, R.color.primary_fat)
            MacroNutritionFacts.NutritionType.PROTEINS ->
                viewHolder.setPercentAndColor(
                    macroSplit.proteinGrams, R.color.primary_protein)
        }

        // A new listener is set on every bind so a tap carries the consumption now at this
        // position, not one from before recycling.
        viewHolder.itemView.setOnClickListener(DrillClickListener(0, viewHolder, consumption))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row is inflated without attaching to the parent, because RecyclerView attaches it
        // itself.
        return FoodNutrientViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.nutrient_view_consumable_item, parent, false
            ))
    }
}
