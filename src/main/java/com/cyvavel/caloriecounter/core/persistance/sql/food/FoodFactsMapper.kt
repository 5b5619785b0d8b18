/*
 * Maps a food's nutrition facts to and from database columns. toContentValues writes facts derived
 * through minimal() and withEnergyOverride(Weight.HUNDRED). fetch reads a row into a
 * SimpleFoodFactsBuilder and returns it unbuilt. Optional nutrients are read with getDoubleOrNull,
 * so those columns may hold null, and the glycemic index travels as a formatted string.
 */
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

    fun toContentValues(entry: SimpleFoodFacts): ContentValues {
        val cv = ContentValues()
        // Every column below comes from this derived facts object, not from entry directly. fetch
        // does not reverse the derivation.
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
            // A present index is stored as formatted text. An absent one becomes SQL NULL, which
            // fetch hands to parseGlycemicIndex as null.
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

    override fun fetch(c: Cursor): SimpleFoodFacts.SimpleFoodFactsBuilder {
        val builder = SimpleFoodFacts.SimpleFoodFactsBuilder()

        // setMacros takes calories, carbs, fats, proteins in that order, which differs from the
        // write order above, where proteins come before fats. Reordering these arguments would
        // swap the fat and protein values.
        builder.setMacros(
            h.getDouble(c, "calories"),
            h.getDouble(c, "carbohydrates"),
            h.getDouble(c, "fats"),
            h.getDouble(c, "proteins")
        )
        // Fiber and sugar go into the carbohydrates sub-builder. The glycemic index is set through
        // the outer builder's setGlycemicIndex, even though it sits in this block.
        val carbohydrates = builder.carbohydratesBuilder
        with(carbohydrates) {
            fiber = h.getDoubleOrNull(c, "fibers")
            sugar = h.getDoubleOrNull(c, "sugars")
            builder.setGlycemicIndex(parseGlycemicIndex(h.getStringOrNull(c, "glycemic_index")))
        }
        val fats = builder.fatsBuilder
        with(fats) {
            monounsaturated = h.getDoubleOrNull(c, "monounsaturated_fats")
            polyunsaturated = h.getDoubleOrNull(c, "polyunsaturated_fats")
            saturated = h.getDoubleOrNull(c, "saturated_fats")
            trans = h.getDoubleOrNull(c, "trans_fats")
        }
        val other = builder.otherBuilder
        with(other) {
            cholesterol = h.getDoubleOrNull(c, "cholesterol")
            sodium = h.getDoubleOrNull(c, "sodium")
            water = h.getDoubleOrNull(c, "water")
            potassium = h.getDoubleOrNull(c, "potassium")
        }
        // Returns the builder rather than finished facts, so building is left to the caller.
        return builder
    }
}
