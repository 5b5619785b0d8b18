package com.cyvavel.caloriecounter.core.persistance.sql.food

import android.content.ContentValues
import android.database.Cursor
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.macronutrition.facts.formatGlycemicIndex
import com.cyvavel.caloriecounter.core.macronutrition.facts.parseGlycemicIndex
import com.cyvavel.caloriecounter.core.persistance.sql.CursorFetcher
import com.cyvavel.caloriecounter.ui.utils.putOptionalDouble
import kotlin.jvm.internal.h

class FoodFactsMapper : CursorFetcher<SimpleFoodFacts.Builder> {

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
            val macros = facts.macros
            put("calories", macros.calories)
            put("carbohydrates", macros.carbs)
            put("proteins", macros.protein)
            put("fats", macros.fat)
            //Carbohydrates
            val details = facts.detailed
            val carbs = details.carbohydrates
            putOptionalDouble("sugars", carbs.getSugar())
            putOptionalDouble("fibers", carbs.getFiber())
            val glycemicIndex = carbs.getGlycemicIndex()
            // Glycemic index is stored as formatted text and written as an explicit null when
            // absent; fetch reads it back with parseGlycemicIndex.
            if (glycemicIndex.isPresent) {
                put("glycemic_index", formatGlycemicIndex(glycemicIndex.get()))
            } else {
                putNull("glycemic_index")
            }
            //Fats
            val fats = details.fats
            putOptionalDouble("monounsaturated_fats", fats.getMonounsaturated())
            putOptionalDouble("polyunsaturated_fats", fats.getPolyunsaturated())
            putOptionalDouble("saturated_fats", fats.getSaturated())
            putOptionalDouble("trans_fats", fats.getTrans())
            //Other
            val other = details.other
            putOptionalDouble("cholesterol", other.getCholesterol())
            putOptionalDouble("sodium", other.getSodium())
            putOptionalDouble("water", other.getWater())
            putOptionalDouble("potassium", other.getPotassium())
        }
        return cv
    }

    /**
     * Returns a builder rather than built facts, so the caller can still add to it before
     * building.
     */
    override fun fetch(c: Cursor): SimpleFoodFacts.Builder {
        val builder = SimpleFoodFacts.Builder()

        builder.setMacros(
            h.m(c, "calories"),
            h.m(c, "carbohydrates"),
            h.m(c, "proteins"),
            h.m(c, "fats")
        )
        val carbohydrates = builder.getCarbohydratesBuilder()
        with(carbohydrates) {
            setFiber(h.n(c, "fibers"))
            setSugar(h.n(c, "sugars"))
            // The glycemic index goes on the top-level builder, not the carbohydrates builder,
            // even though it is set inside this block.
            builder.setGlycemicIndex(parseGlycemicIndex(h.G(c, "glycemic_index")))
        }
        val fats = builder.getFatsBuilder()
        with(fats) {
            setMonounsaturated(h.n(c, "monounsaturated_fats"))
            setPolyunsaturated(h.n(c, "polyunsaturated_fats"))
            setSaturated(h.n(c, "saturated_fats"))
            setTrans(h.n(c, "trans_fats"))
        }
        val other = builder.getOtherBuilder()
        with(other) {
            setCholesterol(h.n(c, "cholesterol"))
            setSodium(h.n(c, "sodium"))
            setWater(h.n(c, "water"))
            setPotassium(h.n(c, "potassium"))
        }
        return builder
    }
}
