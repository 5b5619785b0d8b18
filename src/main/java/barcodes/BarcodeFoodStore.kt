package barcodes

import com.cyvavel.caloriecounter.core.macronutrition.barcode.BarcodeFood

/**
 * Local store for foods fetched by barcode.
 */
interface BarcodeFoodStore {
    fun saveBarcodeFood(barcodeFood: BarcodeFood)
}
