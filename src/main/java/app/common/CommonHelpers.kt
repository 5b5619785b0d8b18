/*
 * Holds static helpers shared by the diary screens: copying a stream, loading a drawable through
 * AppCompat, mapping each meal type to its icon and label resources, and rounding numbers for
 * display. The helpers keep no state and need no set-up, so they can be called in any order. Each
 * is marked @JvmStatic so Java callers can use it without the companion.
 */
package app.common

import com.cyvavel.caloriecounter.R
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.math.pow

/**
 * Small app helpers; the library internals R8 merged in are kept in CommonHelpersLibraryParts.
 */
open class CommonHelpers {

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun copyStream(inputStream: InputStream, outputStream: OutputStream, i: Int): Long {
            // Reads into a buffer of the given size until read returns a negative value at end of
            // stream, writing each chunk and returning the total byte count; for example, 10 bytes
            // with a 4-byte buffer are written as 4, 4, then 2, and 10 is returned. Neither stream
            // is closed.
            val bArr = ByteArray(i)
            var read = inputStream.read(bArr)
            var j = 0L
            while (read >= 0) {
                outputStream.write(bArr, 0, read)
                j += read.toLong()
                read = inputStream.read(bArr)
            }
            return j
        }

        @JvmStatic
        fun loadDrawable(context: Context, i: Int): Drawable? {
            return AppCompatResources.getDrawable(context, i)
        }

        @JvmStatic
        fun getConsumptionIconRes(consumptionType: ConsumptionType): Int {
            // The when has no else branch, so adding a ConsumptionType value stops this from
            // compiling until it gets an icon.
            return when (consumptionType) {
                ConsumptionType.BREAKFAST -> R.drawable.ic_breakfast_black_24dp
                ConsumptionType.LUNCH -> R.drawable.ic_lunch_black_24dp
                ConsumptionType.DINNER -> R.drawable.ic_dinner_black_24dp
                ConsumptionType.SNACK -> R.drawable.ic_snack_black_24dp
            }
        }

        @JvmStatic
        fun getConsumptionLabelRes(consumptionType: ConsumptionType): Int {
            return when (consumptionType) {
                ConsumptionType.BREAKFAST -> R.string.meal_breakfast
                ConsumptionType.LUNCH -> R.string.meal_lunch
                ConsumptionType.SNACK -> R.string.meal_snack
                ConsumptionType.DINNER -> R.string.meal_dinner
            }
        }

        @JvmStatic
        fun roundToTwoDecimals(d: Double): Double {
            // Scales by 100, rounds to the nearest whole number, then scales back; for example,
            // 3.14159 becomes 314.159, rounds to 314, and is returned as 3.14.
            val d2 = 10.0.pow(2.0)
            return Math.round(d * d2) / d2
        }
    }
}
