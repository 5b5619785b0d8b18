package com.cyvavel.caloriecounter.core.persistance.sql.food

import android.content.ContentValues
import android.database.Cursor
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.macronutrition.facts.formatGlycemicIndex
import com.cyvavel.caloriecounter.core.macronutrition.facts.parseGlycemicIndex
import com.cyvavel.caloriecounter.core.persistance.sql.CursorFetcher
import com.cyvavel.caloriecounter.ui.utils.MiscUtils
import app.internal.h

class FoodFactsMapper : CursorFetcher<SimpleFoodFacts.SimpleFoodFactsBuilder> {

    /**
     * Columns written here must use the same names fetch reads.
     */
    fun toContentValues(entry: SimpleFoodFacts): ContentValues {
        val cv = ContentValues()
        // Facts are reduced with minimal() and the energy override is applied at Weight.HUNDRED
        // before any value is written.
        val facts = entry.minimal().withEnergyOverride(Weight.HUNDRED)
        with(cv) {
            //Macros
            val macros = facts.macroFacts
            put("calories", macros.calories)
            put("carbohydrates", macros.carbs)
            put("proteins", macros.protein)
            put("fats", macros.fat)
            //Carbohydrates
            val details = facts.detailedFacts
            val carbs = details.carbohydrates
            MiscUtils.putOptionalDouble(this, "sugars", carbs.sugarOptional)
            MiscUtils.putOptionalDouble(this, "fibers", carbs.fiberOptional)
            val glycemicIndex = carbs.glycemicIndexOptional
            // Glycemic index is stored as formatted text and written as an explicit null when
            // absent; fetch reads it back with parseGlycemicIndex.
            if (glycemicIndex.isPresent) {
                put("glycemic_index", formatGlycemicIndex(glycemicIndex.get()))
            } else {
                putNull("glycemic_index")
            }
            //Fats
            val fats = details.fats
            MiscUtils.putOptionalDouble(this, "monounsaturated_fats", fats.getMonounsaturated())
            MiscUtils.putOptionalDouble(this, "polyunsaturated_fats", fats.getPolyunsaturated())
            MiscUtils.putOptionalDouble(this, "saturated_fats", fats.getSaturated())
            MiscUtils.putOptionalDouble(this, "trans_fats", fats.getTrans())
            //Other
            val other = details.other
            MiscUtils.putOptionalDouble(this, "cholesterol", other.getCholesterol())
            MiscUtils.putOptionalDouble(this, "sodium", other.getSodium())
            MiscUtils.putOptionalDouble(this, "water", other.getWater())
            MiscUtils.putOptionalDouble(this, "potassium", other.getPotassium())
        }
        return cv
    }

    /**
     * Returns a builder rather than built facts, so the caller can still add to it before
     * building.
     */
    override fun fetch(c: Cursor): SimpleFoodFacts.SimpleFoodFactsBuilder {
        val builder = SimpleFoodFacts.SimpleFoodFactsBuilder()

        builder.setMacros(
            h.m(c, "calories"),
            h.m(c, "carbohydrates"),
            h.m(c, "fats"),
            h.m(c, "proteins")
        )
        val carbohydrates = builder.carbohydratesBuilder
        with(carbohydrates) {
            fiber = h.n(c, "fibers")
            sugar = h.n(c, "sugars")
            // The glycemic index goes on the top-level builder, not the carbohydrates builder,
            // even though it is set inside this block.
            builder.setGlycemicIndex(parseGlycemicIndex(h.G(c, "glycemic_index")))
        }
        val fats = builder.fatsBuilder
        with(fats) {
            monounsaturated = h.n(c, "monounsaturated_fats")
            polyunsaturated = h.n(c, "polyunsaturated_fats")
            saturated = h.n(c, "saturated_fats")
            trans = h.n(c, "trans_fats")
        }
        val other = builder.otherBuilder
        with(other) {
            cholesterol = h.n(c, "cholesterol")
            sodium = h.n(c, "sodium")
            water = h.n(c, "water")
            potassium = h.n(c, "potassium")
        }
        return builder
    }
}
