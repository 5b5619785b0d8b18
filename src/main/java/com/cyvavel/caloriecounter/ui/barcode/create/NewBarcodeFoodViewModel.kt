/*
 * Key strings for the wizard's category and nutrition models, private to this file.
 */
package com.cyvavel.caloriecounter.ui.barcode.create

private const val CATEGORY_KEY = "barcode_food_category_model"
private const val NUTRITION_KEY = "barcode_food_nutrition_model"
