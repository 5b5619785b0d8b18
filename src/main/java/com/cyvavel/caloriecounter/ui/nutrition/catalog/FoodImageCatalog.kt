/*
 * Picks a picture for a food from a fixed table, using a sum over the food name to choose among
 * the images of its category, so the same name and category give the same picture. images maps
 * category keys to arrays of drawable resource ids. loadImage finds the array by a ceiling lookup,
 * and codePointSum with countOffset turns the name into an index within that array. Recipes first
 * use the same name sum to pick which category's array to borrow.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog

import android.widget.ImageView

import androidx.core.content.ContextCompat

import java.util.TreeMap

/**
 * The idea is to load ingredient images using a "hashing" of the food name depending on
 * the length of the array of a certain category of food.
 **/
object FoodImageCatalog {
    /**
     * A TreeMap lets ceilingEntry resolve a key that has no entry to the next larger one; for
     * example, category 22, which is absent here, uses the array under 23. The table has 27 keys,
     * and that count is the divisor of the recipe lookup, so adding or removing a key changes
     * which images every recipe shows.
     */
    val images = object : TreeMap<Int, IntArray>() {
        init {
            put(1, intArrayOf(
                2131231217, 2131231218, 2131231219, 2131231220, 2131231221, 2131231222
            ))
            put(2, intArrayOf(
                2131231240, 2131231241, 2131231242, 2131231243, 2131231244, 2131231245,
                2131231246, 2131231247, 2131231248, 2131231249, 2131231250
            ))
            put(3, intArrayOf(
                2131231124, 2131231125, 2131231126, 2131231127, 2131231128, 2131231129,
                2131231130, 2131231131, 2131231132, 2131231133
            ))
            put(4, intArrayOf(
                2131231024, 2131231025, 2131231026, 2131231027, 2131231028, 2131231029,
                2131231030, 2131231031, 2131231032
            ))
            put(5, intArrayOf(
                2131231115, 2131231116, 2131231117, 2131231118, 2131231119, 2131231120,
                2131231121, 2131231122, 2131231123
            ))
            put(6, intArrayOf(
                2131231094, 2131231095, 2131231096, 2131231097, 2131231098, 2131231099,
                2131231100, 2131231101
            ))
            put(7, intArrayOf(
                2131231251, 2131231252, 2131231253, 2131231254, 2131231255, 2131231256,
                2131231257, 2131231258, 2131231259, 2131231260, 2131231261, 2131231262,
                2131231263
            ))
            put(8, intArrayOf(
                2131231273, 2131231274, 2131231275, 2131231276, 2131231277, 2131231278,
                2131231279, 2131231280, 2131231281, 2131231282, 2131231283, 2131231284,
                2131231285, 2131231286, 2131231287, 2131231288, 2131231289, 2131231290,
                2131231291, 2131231292
            ))
            put(9, intArrayOf(
                2131231042, 2131231043, 2131231044, 2131231045, 2131231046, 2131231047,
                2131231048, 2131231049, 2131231050, 2131231051
            ))
            put(10, intArrayOf(
                2131231212, 2131231213, 2131231214, 2131231215, 2131231216
            ))
            put(11, intArrayOf(
                2131231159, 2131231160, 2131231161, 2131231162, 2131231163, 2131231164,
                2131231165, 2131231166, 2131231167, 2131231168
            ))
            put(12, intArrayOf(
                2131231052, 2131231053, 2131231054, 2131231055, 2131231056, 2131231057,
                2131231058, 2131231059, 2131231060, 2131231061, 2131231062, 2131231063,
                2131231064
            ))
            put(13, intArrayOf(
                2131231065, 2131231066, 2131231067, 2131231068, 2131231069, 2131231070,
                2131231071, 2131231072, 2131231073, 2131231074, 2131231075, 2131231076
            ))
            put(14, intArrayOf(
                2131231102, 2131231103, 2131231104, 2131231105, 2131231106, 2131231107,
                2131231108, 2131231109, 2131231110, 2131231111, 2131231112, 2131231113,
                2131231114
            ))
            put(15, intArrayOf(
                2131231192, 2131231193, 2131231194, 2131231195, 2131231196, 2131231197,
                2131231198, 2131231199, 2131231200, 2131231201, 2131231202
            ))
            put(16, intArrayOf(
                2131231085, 2131231086, 2131231087, 2131231088, 2131231089, 2131231090,
                2131231091, 2131231092, 2131231093
            ))
            put(17, intArrayOf(
                2131231181, 2131231182, 2131231183, 2131231184, 2131231185, 2131231186,
                2131231187, 2131231188, 2131231189, 2131231190, 2131231191
            ))
            put(18, intArrayOf(
                2131231148, 2131231149, 2131231150, 2131231151, 2131231152, 2131231153,
                2131231154, 2131231155, 2131231156, 2131231157, 2131231158
            ))
            put(19, intArrayOf(
                2131231169, 2131231170, 2131231171, 2131231172, 2131231173, 2131231174,
                2131231175, 2131231176, 2131231177, 2131231178, 2131231179, 2131231180
            ))
            put(20, intArrayOf(
                2131231134, 2131231135, 2131231136, 2131231137, 2131231138, 2131231139,
                2131231140, 2131231141, 2131231142, 2131231143, 2131231144, 2131231145,
                2131231146, 2131231147
            ))
            put(21, intArrayOf(
                2131231033, 2131231034, 2131231035, 2131231036, 2131231037, 2131231038,
                2131231039, 2131231040, 2131231041
            ))
            put(23, intArrayOf(
                2131231077, 2131231078, 2131231079, 2131231080, 2131231081, 2131231082,
                2131231083, 2131231084
            ))
            put(24, intArrayOf(
                2131231223, 2131231224, 2131231225, 2131231226, 2131231227, 2131231228
            ))
            put(25, intArrayOf(
                2131231229, 2131231230, 2131231231, 2131231232, 2131231233, 2131231234,
                2131231235, 2131231236, 2131231237, 2131231238, 2131231239
            ))
            put(26, intArrayOf(
                2131231264, 2131231265, 2131231266, 2131231267, 2131231268, 2131231269,
                2131231270, 2131231271, 2131231272
            ))
            put(27, intArrayOf(
                2131231134, 2131231135, 2131231136, 2131231137, 2131231138, 2131231139,
                2131231140, 2131231141, 2131231142, 2131231143, 2131231144, 2131231145,
                2131231146, 2131231147
            ))
            put(28, intArrayOf(
                2131231203, 2131231204, 2131231205, 2131231206, 2131231207, 2131231208,
                2131231209, 2131231210, 2131231211
            ))
        }
    }

    /**
     * Throws when category is above the largest key, 28, because ceilingEntry then returns null
     * and the !! fails. A category of 0 or below resolves to key 1.
     */
    @JvmStatic
    fun loadImage(category: Int, container: ImageView, name: String) {
        val context = container.context
        // Calculate the index of the image displayed from the name of the food
        // and assign that image to the foodImage view.
        // Recipes (20) borrow the images of a category also picked from the name.
        val imageIdsForCategory = if (20 == category)
            // Worked example for the recipe path with the name "Egg": its code points give 69 +
            // 103 + 103 = 275, 275 % 27 = 5, and ceilingEntry(5) gives key 5 with nine images. The
            // offset ranges from 0 to 26 and 22 resolves to 23, so this path reaches keys 1 to 26
            // only.
            images.ceilingEntry(codePointSum(name).countOffset(images.size))!!.value!!
        else images.ceilingEntry(category)!!.value!!
        // Continuing the example, 275 % 9 = 5 picks the sixth id under key 5. Every array in the
        // table is non-empty, which keeps the modulus from dividing by zero.
        val index = codePointSum(name).countOffset(imageIdsForCategory.size)
        container.setImageDrawable(ContextCompat.getDrawable(context, imageIdsForCategory[index]))
    }

    /**
     * Adds up Unicode code points rather than chars, so a character outside the Basic Multilingual
     * Plane counts once, by its full value. An empty name gives 0, which selects index 0. Very
     * long names can overflow the Int and wrap negative, which countOffset absorbs.
     */
    private fun codePointSum(text: String): Int {
        var sum = 0
        var offset = 0
        while (offset < text.length) {
            val codePoint = text.codePointAt(offset)
            // Advancing by charCount steps over both halves of a surrogate pair, which codePointAt
            // has already combined.
            offset += Character.charCount(codePoint)
            sum += codePoint
        }
        return sum
    }

    // Math.abs(Int.MIN_VALUE) stays negative, so such offsets fall back to 0
    private fun Int.countOffset(size: Int): Int {
        // The result lies in 0 until size; for example, -275 with size 6 gives 275 % 6 = 5.
        val offset = Math.abs(this) % size
        return if (offset < 0) 0 else offset
    }
}
