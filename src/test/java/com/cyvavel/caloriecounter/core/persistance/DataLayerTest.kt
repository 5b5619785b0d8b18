/*
 * Exercises the food, consumption and water repositories of RepositoryProvider against the
 * database shipped with the app. It also covers the glycemic index text format and the version 48
 * food migration. Tests build on the shipped English apple, whose per-100 g facts make the
 * expected numbers easy to derive, and on custom foods made by customFood. Recipes are Foods
 * holding CompositeFoodFacts over weighted ingredients, so their calories and weight are sums over
 * those ingredients.
 */
package com.cyvavel.caloriecounter.core.persistance

import android.database.sqlite.SQLiteDatabase
import app.repository.RepositoryProvider
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.FoodName
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.macronutrition.facts.formatGlycemicIndex
import com.cyvavel.caloriecounter.core.macronutrition.facts.parseGlycemicIndex
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodDeletionHandler
import com.cyvavel.caloriecounter.core.persistance.sql.migration.FoodMigration
import com.cyvavel.caloriecounter.core.persistance.sql.water.WaterIntakeRepository
import com.cyvavel.caloriecounter.core.utils.language.Language
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.UUID

/** The data layer through the app's own repositories on the shipped database. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * One provider serves the whole test instance; foods is a getter that asks it for the food
     * repository on each use.
     */
    private val repositories = RepositoryProvider(RuntimeEnvironment.getApplication())
    private val foods get() = repositories.getFoodRepository()

    /** The shipped English "Apple": 52 kcal, 13.8 g carbs, 0.3 g protein, 0.2 g fat per 100 g. */
    private fun apple() = foods.loadFood("53635d95-09b8-527e-b9d4-dbbc3594c9c4")!!

    /**
     * Builds an English custom food with a 40-55 glycemic index; its values count per 100 g, as
     * the 50 g bar's 190 kcal below shows.
     */
    private fun customFood(name: String, calories: Double, carbs: Double, fat: Double, protein: Double): Food {
        val builder = SimpleFoodFacts.SimpleFoodFactsBuilder()
        // setMacros takes calories, carbs, fat and protein in that order, so callers pass fat
        // before protein.
        builder.setMacros(calories, carbs, fat, protein)
        builder.setGlycemicIndex(parseGlycemicIndex("40-55"))
        val id = UUID.randomUUID().toString()
        // A fresh UUID serves as both id and masterId; the second-language test instead puts two
        // rows on one masterId.
        return Food(id, id, Language.EN, null, 3, FoodName(name, null), false, true, false, builder.build(1, 100.0, null))
    }

    @Test
    fun customFoodAndRecipeKeepTheirNutrition() {
        val custom = customFood("Protein bar", 380.0, 40.0, 9.0, 30.0)
        foods.save(custom)
        val loaded = foods.loadFood(custom.id)!!
        assertEquals(30.0, loaded.facts.protein, 0.001)
        assertEquals(9.0, loaded.facts.fat, 0.001)
        // The glycemic index survives the save and load as the same range text.
        assertEquals("40-55", formatGlycemicIndex(loaded.facts.detailedFacts.carbohydrates.glycemicIndex!!))

        val id = UUID.randomUUID().toString()
        // 50 g of the 380 kcal bar gives 190 kcal, and 200 g of the 52 kcal apple gives 104 kcal.
        val ingredients = listOf(loaded.withWeightGrams<Food>(50.0)!!, apple().withWeightGrams<Food>(200.0)!!)
        foods.save(Food(id, id, Language.EN, null, 1, FoodName("Snack plate", null), false, true, false, CompositeFoodFacts(20, ingredients)))
        val recipe = foods.loadFood(id)!!
        assertEquals(2, recipe.facts.foods.size)
        // A recipe's calories and weight are the sums over its ingredients: 190 + 104 = 294 kcal,
        // and 50 + 200 = 250 g.
        assertEquals(190.0 + 104.0, recipe.facts.calories, 0.01)
        assertEquals(250.0, recipe.facts.weight.grams, 0.01)
    }

    @Test
    fun aOneIngredientRecipeAndItsSecondLanguageLoad() {
        val id = UUID.randomUUID().toString()
        foods.save(Food(id, id, Language.EN, null, 1, FoodName("Baked apple", null), false, true, false,
            CompositeFoodFacts(20, listOf(apple().withWeightGrams<Food>(200.0)!!))))
        // 200 g of apple at 52 kcal per 100 g is 104 kcal.
        assertEquals(104.0, foods.loadFood(id)!!.facts.calories, 0.01)

        // A second language of the recipe: a new row on the same masterId, whose definitions are stored.
        val bg = UUID.randomUUID().toString()
        // The row has a new id, keeps the English recipe's id as masterId, and uses Language.BG.
        foods.save(Food(bg, id, Language.BG, null, 1, FoodName("Печена ябълка", null), false, true, false,
            CompositeFoodFacts(20, listOf(apple().withWeightGrams<Food>(300.0)!!))))
        // Its own 300 g of apple gives 156 kcal, which shows the BG row holds its own ingredients
        // rather than the English row's 200 g.
        assertEquals(156.0, foods.loadFood(bg)!!.facts.calories, 0.01)
    }

    @Test
    fun aDaysTotalsFollowItsConsumptions() {
        val consumptions = repositories.getConsumptionRepository()
        val noon = DateTime(2026, 7, 9, 12, 0)
        consumptions.createConsumption(apple().toNewConsumption(ConsumptionType.BREAKFAST, Weight(100.0), noon.toDate()))
        // The day is loaded while only the breakfast exists; the snack is then added to that
        // object by hand, so the totals follow addConsumption and removeConsumption rather than a
        // reload.
        val day = consumptions.getDailyNutrients(noon)
        val snack = consumptions.createConsumption(apple().toNewConsumption(ConsumptionType.SNACK, Weight(200.0), noon.toDate()))
        day.addConsumption(snack)
        // 100 g of apple gives 52 kcal and 200 g gives 104 kcal.
        assertEquals(52.0 + 104.0, day.calories, 0.01)
        day.removeConsumption(snack)
        assertEquals(52.0, day.calories, 0.01)
    }

    @Test
    fun aSyncedCopyWithAnotherFoodChangesTheConsumedFood() {
        val consumptions = repositories.getConsumptionRepository()
        val local = consumptions.createConsumption(apple().toNewConsumption(ConsumptionType.LUNCH, Weight(150.0), Date()))
        // Links the local row to remote id "remote-1", so the synced copy below, which carries
        // that id, lands on it.
        consumptions.storeResult(local.internalId, "remote-1")
        val bar = customFood("Protein bar", 380.0, 40.0, 9.0, 30.0)
        // The synced copy has the same remote id but holds 50 g of the protein bar instead of the
        // apple.
        consumptions.saveSynced(Consumption(UUID.randomUUID(), "remote-1", false, local.date, ConsumptionType.LUNCH,
            bar.withWeightGrams<Food>(50.0)!!), "remote-1")
        // The original local row, found by its internalId, now points at the bar: the row is kept
        // and its food is swapped.
        assertEquals(listOf(local.internalId), consumptions.getConsumptionsForFood(bar.id).map { it.internalId })
    }

    @Test
    fun deletingAFoodSoftDeletesTheRecipesUsingIt() {
        val custom = customFood("Granola", 450.0, 60.0, 18.0, 10.0)
        val id = UUID.randomUUID().toString()
        foods.save(custom)
        foods.save(Food(id, id, Language.EN, null, 1, FoodName("Granola bowl", null), false, true, false,
            CompositeFoodFacts(20, listOf(custom.withWeightGrams<Food>(80.0)!!, apple()))))

        // Deleting the granola is expected to mark both it and the bowl that contains it as
        // deleted, while the bowl's other ingredient, the apple, stays live.
        FoodDeletionHandler(repositories.getConsumptionRepository(), foods).accept(custom)
        assertTrue(foods.loadFood(custom.id)!!.isDeleted)
        assertTrue(foods.loadFood(id)!!.isDeleted)
        assertFalse(apple().isDeleted)
    }

    @Test
    fun waterIntakeKeepsOneRowPerDay() {
        val water = WaterIntakeRepository(repositories.database)
        val noon = DateTime(2026, 7, 8, 12, 0)
        // Both saves go through getOrCreateIntake on the same day, at noon and at 18:00; the later
        // lookup is expected to find the noon row, leaving one row for the day.
        water.saveIntake(water.getOrCreateIntake(noon).copy(intake = 3))
        water.saveIntake(water.getOrCreateIntake(noon.withHourOfDay(18)).copy(intake = 5))
        assertEquals(1, water.getIntakesBetween(noon.withTimeAtStartOfDay(), noon.plusDays(1)).size)
        // The next day has no row until one is created.
        assertNull(water.findIntakeForDay(noon.plusDays(1)))
    }

    @Test
    fun factsScaleFromTheirHundredGrams() {
        // 250 g is 2.5 times the 100 g facts: 52 × 2.5 = 130 kcal, and 13.8 × 2.5 = 34.5 g carbs.
        val scaled = apple().withWeightGrams<Food>(250.0)!!
        assertEquals(130.0, scaled.facts.calories, 0.01)
        assertEquals(34.5, scaled.facts.carbs, 0.01)
        assertEquals(250.0, scaled.weightGrams, 0.0)
    }

    @Test
    fun glycemicIndexParsesAndFormatsEveryForm() {
        // Each form (exact, upper bound, lower bound, range) must format back to the very text it
        // was parsed from.
        for (text in listOf("55", "<55", ">70", "40-55")) {
            assertEquals(text, formatGlycemicIndex(parseGlycemicIndex(text)!!))
        }
        // A lower bound sets min; an upper-only bound leaves min null.
        assertEquals(70, parseGlycemicIndex(">70")!!.min)
        assertNull(parseGlycemicIndex("<55")!!.min)
    }

    @Test
    fun theVersion48MigrationSkipsAFoodWithoutNutrients() {
        // The English food tables of version 47; the food's definition row names no nutrients.
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE foods_en (_id TEXT, food_type INTEGER, name TEXT, origin INTEGER, composite BOOLEAN, favorite BOOLEAN, remote_id TEXT, updated BOOLEAN)")
        db.execSQL("CREATE TABLE food_def_en (_id INTEGER, food_id_fk TEXT, nutrient_id_fk TEXT, ingredient_id_fk TEXT, grams REAL, cooked_grams REAL)")
        db.execSQL("CREATE TABLE food_nutrients_en (_id TEXT)")
        db.execSQL("INSERT INTO foods_en VALUES ('tea', 0, 'Tea', 1, 0, 0, NULL, 0)")
        // The definition row has null nutrient and ingredient ids, so it names neither nutrients
        // nor ingredients.
        db.execSQL("INSERT INTO food_def_en VALUES (1, 'tea', NULL, NULL, 100, NULL)")
        val migrated = ArrayList<Any>()
        // The callback collects whatever forEachFood hands over; nothing is expected for the tea.
        FoodMigration(db).forEachFood(db, FoodMigration.TableContext("foods_en", "food_def_en", "food_nutrients_en", Language.EN)) { migrated.add(it) }
        assertEquals(0, migrated.size)
    }
}
