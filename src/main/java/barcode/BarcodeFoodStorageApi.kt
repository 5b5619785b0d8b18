package barcode

import app.barcode.Barcode
import com.cyvavel.caloriecounter.core.macronutrition.barcode.BarcodeFood
import com.cyvavel.caloriecounter.core.utils.language.Language
import util.either.Either
import util.either.ErrorMessage

/**
 * Where foods are looked up by barcode and contributed.
 */
interface BarcodeFoodStorageApi {
    /** Right(null) when no food has this barcode. */
    suspend fun fetchBarcodeFood(barcode: Barcode, language: Language): Either<ErrorMessage, BarcodeFood?>

    suspend fun storeBarcodeFood(food: BarcodeFood): Either<ErrorMessage, BarcodeFood>
}
