/*
 * Stores a scanned barcode food by updating an existing food row or inserting a new one, using the
 * query and write helpers inherited from FoodRepository. When no existing food matches, the
 * barcode's trimmed value becomes the new food's id.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.food

import android.provider.BaseColumns
import barcodes.BarcodeFoodStore
import com.cyvavel.caloriecounter.core.macronutrition.barcode.BarcodeFood
import com.cyvavel.caloriecounter.core.persistance.sql.DatabaseProvider
import search.FoodFilter
import search.FoodFilters
import app.food.table.FoodTable

class BarcodeFoodRepository(tables: FoodTable, databaseProvider: DatabaseProvider) : FoodRepository(tables, databaseProvider), BarcodeFoodStore {

    override fun saveBarcodeFood(barcodeFood: BarcodeFood) {
        //First check if there is a food with the given id
        val barcode = barcodeFood.barcode
        // A food whose id equals the trimmed barcode is overwritten in place and keeps that id.
        if (exists(tables.foods, "${BaseColumns._ID} = ? ", arrayOf(barcode.trimmedValue))) {
            val food = barcodeFood.toFood(barcode.trimmedValue)
            simpleUpdate(food)
            return
        }
        //Second check if there is a food that matches the metadata
        val filter = FoodFilter()
        filter.name = barcodeFood.foodName.title
        filter.category = barcodeFood.facts.kind
        filter.deleted = false
        val selection = FoodFilters.toSelection(filter)
        // Matching is by name, category and non-deleted status. A hit reuses that food's id, so
        // the barcode data replaces its row instead of adding a second food with the same name.
        val metaInfo = findOne(table = tables.foods,
                projection = FoodColumns.Definitions.MetaInfo.ALL,
                selection = selection.whereClause,
                selectionArgs = selection.whereArgs,
                fetcher = metaValues)
        if (metaInfo != null) {
            val food = barcodeFood.toFood(metaInfo.id)
            simpleUpdate(food)
            return
        }
        //Create new registry
        val food = barcodeFood.toFood(barcode.trimmedValue)
        simpleInsert(food)
    }
}
