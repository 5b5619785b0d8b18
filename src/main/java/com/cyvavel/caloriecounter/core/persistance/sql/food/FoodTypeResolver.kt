package com.cyvavel.caloriecounter.core.persistance.sql.food

import android.content.Context
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.google.common.collect.HashBasedTable
import com.google.common.collect.Table

/**
 * The food types (foods.food_type): each code with its title string, its category icon and the
 * name analytics uses. 20 are the recipes.
 */
object FoodTypeResolver {

    class Category(@JvmField val code: Int, @JvmField val titleRes: Int, @JvmField val imageRes: Int, val name: String)

    /** Row key of [foodTypeImages]: a food type code. */
    data class TypeKey(val code: Int)

    /** Column key of [categoryTable]: [imageId] is the food type code a tap on the category passes on. */
    data class CategoryKey(@JvmField val imageId: Int)

    private val categories = listOf(
        Category(1, R.string.food_type_fruit, R.drawable.ic_food_type_1, "FRUIT"),
        Category(2, R.string.food_type_vegetables, R.drawable.ic_food_type_2, "VEGETABLES"),
        Category(3, R.string.food_type_meat, R.drawable.ic_food_type_3, "MEAT"),
        Category(4, R.string.food_type_fish, R.drawable.ic_food_type_4, "FISH"),
        Category(5, R.string.food_type_dairy, R.drawable.ic_food_type_5, "DAIRY"),
        Category(6, R.string.food_type_eggs, R.drawable.ic_food_type_6, "EGGS"),
        Category(7, R.string.food_type_bread, R.drawable.ic_food_type_7, "BREAD"),
        Category(8, R.string.food_type_grains, R.drawable.ic_food_type_8, "GRAINS"),
        Category(9, R.string.food_type_legumes, R.drawable.ic_food_type_9, "LEGUMES"),
        Category(10, R.string.food_type_nuts, R.drawable.ic_food_type_10, "NUTS"),
        Category(11, R.string.food_type_oils, R.drawable.ic_food_type_11, "OILS"),
        Category(12, R.string.food_type_sweets, R.drawable.ic_food_type_12, "SWEETS"),
        Category(13, R.string.food_type_drinks, R.drawable.ic_food_type_13, "DRINKS"),
        Category(14, R.string.food_type_soups, R.drawable.ic_food_type_14, "SOUPS"),
        Category(15, R.string.food_type_salads, R.drawable.ic_food_type_15, "SALADS"),
        Category(16, R.string.food_type_sauces, R.drawable.ic_food_type_16, "SAUCES"),
        Category(17, R.string.food_type_fast_food, R.drawable.ic_food_type_17, "FAST_FOOD"),
        Category(18, R.string.food_type_snacks, R.drawable.ic_food_type_18, "SNACKS"),
        Category(19, R.string.food_type_cereals, R.drawable.ic_food_type_19, "CEREALS"),
        Category(20, R.string.nutrition_recipe, R.drawable.ic_food_type_20, "RECIPES"),
        Category(21, R.string.food_type_cheese, R.drawable.ic_food_type_21, "CHEESE"),
        Category(23, R.string.food_type_deli, R.drawable.ic_food_type_23, "DELI"),
        Category(24, R.string.food_type_ready_meals, R.drawable.ic_food_type_24, "READY_MEALS"),
        Category(25, R.string.food_type_spices, R.drawable.ic_food_type_25, "SPICES"),
        Category(26, R.string.food_type_mushrooms, R.drawable.ic_food_type_26, "MUSHROOMS"),
        Category(27, R.string.food_type_other_recipes, R.drawable.ic_food_type_27, "OTHER_RECIPES"),
        Category(28, R.string.food_type_other, R.drawable.ic_food_type_28, "OTHER"),
    )

    /** Row: food type, column: its icon, value: its title string. */
    @JvmField
    val foodTypeImages: Table<TypeKey, Int, Int> = HashBasedTable.create<TypeKey, Int, Int>().apply {
        categories.forEach { put(TypeKey(it.code), it.imageRes, it.titleRes) }
    }

    /** Row: a category icon, column: the food type it stands for, value: its title string. */
    @JvmField
    val categoryTable: HashBasedTable<Int, CategoryKey, Int> = HashBasedTable.create<Int, CategoryKey, Int>().apply {
        categories.forEach { put(it.imageRes, CategoryKey(it.code), it.titleRes) }
    }

    private fun category(code: Int): Category =
        categories.firstOrNull { it.code == code } ?: throw ProgrammerMistakeException("Unknown food type: $code")

    /** The title string of a food type; an unknown code throws. */
    @JvmStatic
    fun titleResId(code: Int): Int = category(code).titleRes

    /** The food type's name for analytics, e.g. "FRUIT". */
    @JvmStatic
    fun resolveName(code: Int): String = category(code).name

    /** The food type whose title string is [titleRes]; an unknown string throws. */
    @JvmStatic
    fun fromResourceId(titleRes: Int): Category =
        categories.firstOrNull { it.titleRes == titleRes } ?: throw ProgrammerMistakeException("No food type has the title $titleRes")

    /** The code of the food type whose title reads [text] in [context]'s language, -1 for none. */
    @JvmStatic
    fun resolveFoodType(context: Context?, text: String?): Int =
        categories.firstOrNull { context!!.getString(it.titleRes) == text }?.code ?: -1
}
