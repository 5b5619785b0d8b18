package kotlin.jvm.internal

import android.app.AppOpsManager
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.Drawable
import android.os.Binder
import android.os.Build
import android.os.Process
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.cardview.widget.CardView
import apierror.ApiErrors
import card.CardDelegate
import card.CardPadding
import card.RoundRectBackground
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource
import com.cyvavel.caloriecounter.core.billing.google.HelperUtils
import com.cyvavel.caloriecounter.core.macronutrition.Consumable
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.CustomFood
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.NewConsumption
import com.cyvavel.caloriecounter.core.macronutrition.barcode.BarcodeFood
import com.cyvavel.caloriecounter.core.macronutrition.facts.MacroNutritionFacts
import com.cyvavel.caloriecounter.core.persistance.sql.CursorFetcher
import com.cyvavel.caloriecounter.core.persistance.sql.migration.MigrationState
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import corner.CornerStyle
import hint.HintProvider
import permissions.AppOpsApi29
import permissions.AppOpsHelper
import shape.CutCorner
import shape.RoundCorner
import shape.ShapeBackground
import app.callbacks2.MultiTaskHandler
import viewcompat.ViewSupport
import water.WaterIntake
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.UUID
import java.util.concurrent.ConcurrentSkipListMap
import kotlin.time.DurationUnit

/**
 * Card background state and view helpers share this class; the companion holds static helpers for
 * cursors, views, durations, permissions and formatting.
 */
open class h : com.google.gson.internal.h {

    // Applies the padding to the card background and updates the card's shadow padding.
    fun B(delegate: CardDelegate, padding: Float) {
        val background = p(delegate)
        val cardDelegate = delegate as CardView.a
        val useCompatPadding = cardDelegate.`this$0`.useCompatPadding
        val cardView = cardDelegate.`this$0`
        val preventCornerOverlap = cardView.preventCornerOverlap
        // Bounds are recomputed and the drawable redrawn only when padding or one of the two inset
        // flags actually changed.
        if (padding != background.padding || background.insetForPadding != useCompatPadding || background.insetForRadius != preventCornerOverlap) {
            background.padding = padding
            background.insetForPadding = useCompatPadding
            background.insetForRadius = preventCornerOverlap
            background.updateBounds(null)
            background.invalidateSelf()
        }
        // Without compat padding the card reserves no room for the shadow, so all four sides get
        // zero.
        if (!cardView.useCompatPadding) {
            cardDelegate.a(0, 0, 0, 0)
        } else {
            val elevation = p(delegate).padding
            val radius = p(delegate).radius
            // Rounded up so the reserved space is never smaller than the drawn shadow; 3.2 becomes
            // 4.
            val horizontalPadding = Math.ceil(CardPadding.horizontal(elevation, radius, cardView.preventCornerOverlap).toDouble()).toInt()
            val verticalPadding = Math.ceil(CardPadding.vertical(elevation, radius, cardView.preventCornerOverlap).toDouble()).toInt()
            cardDelegate.a(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        }
    }

    /**
     * The item must be a WaterIntake, or the cast throws ClassCastException.
     */
    fun K(item: Any): ContentValues {
        val value = item as WaterIntake

        val contentValues = ContentValues(3)

        contentValues.put("intake", value.intake)
        // The date must be set; a null date throws NullPointerException here.
        contentValues.put("intake_date", value.date!!.millis)
        contentValues.put("intake_size", value.intakeSize.amount())
        // Every row written through this mapping is marked as updated.
        contentValues.put("updated", true)

        return contentValues
    }

    /**
     * A sorted map that can be read and written from several threads without outside locking.
     */
    override fun e(): Any {
        return ConcurrentSkipListMap<Any, Any>()
    }

    fun k(): Long {
        return System.currentTimeMillis()
    }

    companion object {
        @JvmStatic
        fun A(view: View, elevation: Float) {
            val background: Drawable? = view.background
            if (background is ShapeBackground) {
                background.setElevation(elevation)
            }
        }

        @JvmStatic
        fun C(view: View) {
            val background: Drawable? = view.background
            if (background is ShapeBackground) {
                D(view, background)
            }
        }

        // Sums the elevation of all ancestor views and applies it when the elevation overlay is enabled.
        @JvmStatic
        fun D(view: View, drawable: ShapeBackground) {
            val overlay = drawable.state.elevationOverlay
            if (overlay != null && overlay.enabled) {
                var parent: ViewParent? = view.parent
                var parentElevation = 0.0f
                // Stops at the first parent that is not a View, which is the root of the
                // hierarchy.
                while (parent is View) {
                    parentElevation += ViewSupport.Api21.getElevation(parent)
                    parent = parent.parent
                }
                val state = drawable.state
                // Z is updated only on a real change, so repeated calls with the same hierarchy
                // cause no redraw.
                if (state.parentAbsoluteElevation != parentElevation) {
                    state.parentAbsoluteElevation = parentElevation
                    drawable.updateZ()
                }
            }
        }

        @JvmStatic
        fun <T> E(status: Status, result: T, source: TaskCompletionSource<T>) {
            // The task completes exactly once, with the result or with the error built from the
            // status.
            if (status.F()) {
                source.setResult(result)
                return
            }
            source.setException(ApiErrors.fromStatus(status))
        }

        @JvmStatic
        fun Cursor.G(columnName: String): String? {
            val colIndex = getColumnIndexOrThrow(columnName)
            return if (isNull(colIndex)) null else getString(colIndex)
        }

        @JvmStatic
        fun Cursor.F(columnName: String): String = getString(getColumnIndexOrThrow(columnName))

        @JvmStatic
        fun Cursor.d(columnName: String): Boolean = getInt(getColumnIndexOrThrow(columnName)) > 0

        @JvmStatic
        fun Cursor.w(columnName: String): Long = getLong(getColumnIndexOrThrow(columnName))

        @JvmStatic
        fun Cursor.s(columnName: String): Int = getInt(getColumnIndexOrThrow(columnName))

        @JvmStatic
        fun Cursor.t(columnName: String): Int? {
            val colIndex = getColumnIndexOrThrow(columnName)
            return if (isNull(colIndex)) null else getInt(colIndex)
        }

        @JvmStatic
        fun Cursor.n(columnName: String): Double? {
            val colIndex = getColumnIndexOrThrow(columnName)
            return if (isNull(colIndex)) null else getDouble(colIndex)
        }

        @JvmStatic
        fun Cursor.m(columnName: String): Double {
            return getDouble(getColumnIndexOrThrow(columnName))
        }

        @JvmStatic
        fun Cursor.l(format: SimpleDateFormat, columnName: String): Date {
            return try {
                format.parse(this.F(columnName))!!
            } catch (e: ParseException) {
                Logger.errorTagged(e, "RowFetcher", "Could not parse date")
                throw ProgrammerMistakeException("Could not parse date", e)
            }
        }

        @JvmStatic
        fun Cursor.L(columnName: String): UUID {
            // UUID.fromString throws IllegalArgumentException for text that is not a UUID.
            return UUID.fromString(this.F(columnName))
        }

        @JvmStatic
        fun Cursor.M(columnName: String): UUID? {
            val colIndex = getColumnIndexOrThrow(columnName)
            // SQL NULL gives null; any other value must still parse as a UUID.
            return if (isNull(colIndex)) null else L(columnName)
        }

        @JvmStatic
        fun SQLiteDatabase.o(sql: String): Cursor {
            return rawQuery(sql, null)
        }

        @JvmStatic
        fun g(arrayLength: Long, offset: Long, count: Long) {
            // Infix "or" binds tighter than "<", so this tests whether either value is negative.
            // Subtracting instead of adding avoids overflow: size 10, offset 4, count 7 fails
            // because 6 < 7.
            if (offset or count < 0L || offset > arrayLength || arrayLength - offset < count) {
                throw ArrayIndexOutOfBoundsException("size=$arrayLength offset=$offset byteCount=$count")
            }
        }

        @JvmStatic
        fun f(value: Int, name: String) {
            if (value < 0) {
                throw IllegalArgumentException("$name cannot be negative but was: $value")
            }
        }

        // Lowercases ASCII letters only; returns the input itself when it has none.
        @JvmStatic
        fun J(host: String): String {
            // Returns the same instance when no change is needed, so nothing is allocated.
            if (!host.any { it in 'A'..'Z' }) return host
            val result = CharArray(host.length) {
                val c = host[it]
                // Flipping bit 0x20 turns 'A' (65) into 'a' (97).
                if (c in 'A'..'Z') (c.code xor 0x20).toChar() else c
            }
            return String(result)
        }

        // Returns 0 when granted, -1 when the permission is denied and -2 when its app op is denied.
        @JvmStatic
        fun h(
            ctx: Context,
            perm: String,
        ): Int {
            val pid: Int = Process.myPid()
            val uid: Int = Process.myUid()
            var packageName: String? = ctx.packageName
            // -1 is the PERMISSION_DENIED result of checkPermission.
            if (ctx.checkPermission(perm, pid, uid) == -1) return -1
            // A permission with no app op is granted on the runtime check alone.
            val op: String = AppOpsHelper.permissionToOp(perm) ?: return 0
            // When the context has no package name the first package of this uid is used; a uid
            // with none is reported as denied.
            if (packageName == null) {
                val pkgs: Array<String>? = ctx.packageManager
                    .getPackagesForUid(uid)
                if (pkgs == null || pkgs.size <= 0) {
                    return -1
                }
                packageName = pkgs[0]
            }
            val currentUid: Int = Process.myUid()
            val currentPackageName: String? = ctx.packageName
            val mode: Int = if (currentUid == uid && Objects.equals(currentPackageName, packageName)) {
                if (Build.VERSION.SDK_INT >= 29) {
                    val appOpsManager: AppOpsManager = AppOpsApi29.getAppOpsManager(ctx)
                    val callingUid: Int = Binder.getCallingUid()
                    var m: Int = AppOpsApi29.checkOpNoThrow(
                        appOpsManager, op, callingUid,
                        packageName
                    )
                    // The calling uid is checked first, and only when it is allowed is the op
                    // checked again for this uid under the context's op package name.
                    if (m == 0) {
                        m = AppOpsApi29.checkOpNoThrow(
                            appOpsManager, op, uid,
                            AppOpsApi29.getOpPackageName(ctx)
                        )
                    }
                    m
                } else {
                    AppOpsHelper.noteProxyOpNoThrow(
                        AppOpsHelper.getSystemService(
                            ctx,
                            AppOpsManager::class.java
                        ), op, packageName
                    )
                }
            } else {
                AppOpsHelper.noteProxyOpNoThrow(
                    AppOpsHelper.getSystemService(
                        ctx,
                        AppOpsManager::class.java
                    ), op, packageName
                )
            }
            // Any mode other than MODE_ALLOWED counts as an app op denial.
            return if (mode != AppOpsManager.MODE_ALLOWED) {
                -2
            } else {
                0
            }
        }

        @JvmStatic
        fun H(value: Int, unit: DurationUnit): Long {
            // Up to seconds every Int fits in nanoseconds: 2147483647 s is about 2.1e18 ns, under
            // 4.6e18, so the value is stored directly with a zero low bit.
            return if (unit.compareTo(DurationUnit.SECONDS) <= 0) {
                HelperUtils.convertDurationUnit(value.toLong(), unit, DurationUnit.NANOSECONDS) shl 1
            } else {
                I(value.toLong(), unit)
            }
        }

        // Values that fit in nanoseconds are stored as nanoseconds shifted left; others as clamped milliseconds with the low bit set.
        @JvmStatic
        fun I(value: Long, unit: DurationUnit): Long {
            // The nanosecond limit expressed in the target unit, so the range check happens before
            // any conversion can overflow.
            val maxNsInUnit: Long = HelperUtils.convertDurationUnit(4611686018426999999L, DurationUnit.NANOSECONDS, unit)
            if (-maxNsInUnit <= value && value <= maxNsInUnit) {
                return HelperUtils.convertDurationUnit(value, unit, DurationUnit.NANOSECONDS) shl 1
            } else {
                // The clamp keeps the shift in range: 2^62-1 shifted left plus the low bit 1 is
                // exactly Long.MAX_VALUE. The set low bit marks the value as milliseconds.
                return (DurationUnit.MILLISECONDS.b().convert(value, unit.b()).coerceIn(-4611686018427387903L, 4611686018427387903L) shl 1) + 1L
            }
        }

        @JvmStatic
        fun <T> v(element: T): List<T> {
            // The list is immutable; adding or removing throws UnsupportedOperationException.
            return Collections.singletonList(element)
        }

        @JvmStatic
        fun i(x: Int, min: Int, max: Int): Int {
            // i(5, 0, 3) is 3. If min exceeds max, values below min still return min.
            return when {
                x < min -> min
                x > max -> max
                else -> x
            }
        }

        @JvmStatic
        fun j(cornerType: Int): CornerStyle {
            // Only 1 selects cut corners; every other value gives round corners.
            return if (cornerType == 1) CutCorner() else RoundCorner()
        }

        @JvmStatic
        fun p(delegate: CardDelegate): RoundRectBackground {
            // Throws ClassCastException unless the delegate is a CardView.a holding a
            // RoundRectBackground.
            return (delegate as CardView.a).a as RoundRectBackground
        }

        @JvmStatic
        fun q(style: Int, timeStyle: Int): SimpleDateFormat {
            // The date pattern and the time pattern are joined by a space, always in the US
            // locale: q(2, 3) gives "MMM d, yyyy h:mm a". Time styles 0 and 1 share the pattern
            // with a zone.
            val format = (when (style) {
                0 -> {
                    "EEEE, MMMM d, yyyy"
                }
                1 -> {
                    "MMMM d, yyyy"
                }
                2 -> {
                    "MMM d, yyyy"
                }
                3 -> {
                    "M/d/yy"
                }
                else -> {
                    throw IllegalArgumentException(MultiTaskHandler.concatInt(style, "Unknown DateFormat style: "))
                }
            }) + " " + when (timeStyle) {
                0, 1 -> {
                    "h:mm:ss a z"
                }
                2 -> {
                    "h:mm:ss a"
                }
                3 -> {
                    "h:mm a"
                }
                else -> {
                    throw IllegalArgumentException(MultiTaskHandler.concatInt(timeStyle, "Unknown DateFormat style: "))
                }
            }
            return SimpleDateFormat(format, Locale.US)
        }

        @JvmStatic
        fun u(code: Int): Boolean {
            // True only for 3, 4 and 8.
            return code == 3 || code == 4 || code == 8
        }

        @JvmStatic
        fun x(consumables: List<Consumable>): MacroNutritionFacts {
            // An empty list returns the shared MacroNutritionFacts.p without summing.
            if (consumables.isEmpty()) {
                return MacroNutritionFacts.p
            }

            var totalCalories = 0.0
            var totalCarbs = 0.0
            var totalProtein = 0.0
            var totalFats = 0.0
            var totalWeightGrams = 0.0
            // Each total is a plain sum, so weight is the combined grams of all items.
            for (consumable in consumables) {
                totalCalories += consumable.facts.getCalories()
                totalCarbs += consumable.facts.getCarbs()
                totalProtein += consumable.facts.getProtein()
                totalFats += consumable.facts.getFat()
                totalWeightGrams += consumable.getWeightGrams()
            }
            return MacroNutritionFacts(
                totalCalories,
                totalCarbs,
                totalProtein,
                totalFats,
                totalWeightGrams
            )
        }

        @JvmStatic
        fun SQLiteDatabase.r(
            tableName: String,
            contentValues: ContentValues
        ) {
            // insert reports failure as -1 instead of throwing, so it is turned into an exception
            // here.
            val result = insert(tableName, null, contentValues)
            if (result == -1L) {
                throw ProgrammerMistakeException("Something wen wrong when inserting into $tableName values: $contentValues")
            }
        }

        @JvmStatic
        fun y(connection: InputConnection?, info: EditorInfo, view: View) {
            // An existing hint is never overwritten, and nothing is done without a connection.
            if (connection == null || info.hintText != null) {
                return
            }

            var parentObject: Any? = view.parent
            while (parentObject is View) {
                // The nearest HintProvider ancestor wins.
                if (parentObject is HintProvider) {
                    info.hintText = parentObject.getHint()
                    return
                }
                parentObject = parentObject.parent
            }
        }

        @JvmStatic
        fun c(dataCursor: Cursor, rowFetcher: CursorFetcher, loadInBatches: (List<Any?>) -> Unit) {
            // use closes the cursor even when the fetcher or callback throws.
            dataCursor.use {
                val start = System.currentTimeMillis()

                val batchSize = 20
                val rowCount = it.count

                Logger.debug(MigrationState::class.java,
                    "Start processing $rowCount records in batches"
                )

                // This one list is reused and cleared after each callback, so a callback that
                // keeps the rows must copy them.
                val batch: ArrayList<Any?> = ArrayList(batchSize)

                var records = 0
                while (it.moveToNext()) {
                    val item = rowFetcher.fetch(it)
                    batch.add(item)

                    if (batch.size == batchSize) {
                        records += batchSize

                        Logger.debug(MigrationState::class.java, "Batch of $records")

                        loadInBatches(batch)
                        batch.clear()
                    }
                }

                // Delivers the final partial batch; 45 rows go out as 20, 20 and 5.
                if (batch.isNotEmpty()) {
                    loadInBatches(batch)
                    batch.clear()
                }

                val end = System.currentTimeMillis()
                val count = it.count
                val numberOfBatches = it.count / batchSize
                // Integer division truncates to whole seconds, so 1900 ms logs as 1s.
                val totalTimeProcessing = (end - start) / 1_000

                Logger.debug(MigrationState::class.java,
                    "Finished batch processing of $count records in $numberOfBatches batches in ${totalTimeProcessing}s"
                )
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun a(builder: StringBuilder, value: Any?, transform: ((Any?) -> CharSequence)?) {
            // A transform takes priority over the built-in handling of the value's type.
            if (transform != null) {
                builder.append(transform(value))
            } else {
                when (value) {
                    // A null value appends the text "null".
                    null -> builder.append(null as String?)
                    is CharSequence -> builder.append(value)
                    is Char -> builder.append(value)
                    else -> builder.append(value.toString())
                }
            }
        }

        @JvmStatic
        fun b(
            a: ByteArray,
            aOffset: Int,
            b: ByteArray,
            bOffset: Int,
            byteCount: Int,
        ): Boolean {
            // There is no bounds check; an out-of-range offset throws
            // ArrayIndexOutOfBoundsException. A byteCount of zero or less returns true.
            for (i in 0 until byteCount) {
                if (a[aOffset + i] != b[bOffset + i]) return false
            }
            return true
        }

        @JvmStatic
        fun z(consumable: Consumable): String {
            val foodName = consumable.foodName
            return when (consumable) {
                is Food -> "Food{id: ${consumable.id}, remoteId: ${consumable.remoteId}, name: ${foodName.getFullName()}}"
                is BarcodeFood -> "BarcodeFood{barcode: ${consumable.barcode.getCode()}, name: ${foodName.getFullName()}}"
                is CustomFood -> "CustomFood{id: ${consumable.id}, remoteId: ${consumable.remoteId}, name: ${foodName.getFullName()}}"
                is Consumption -> "Consumption{id: ${consumable.internalId}, foodId: ${consumable.consumedFood.id}, name: ${foodName.getFullName()}}"
                is NewConsumption -> "NewConsumption{foodId: ${consumable.food.id}, name: ${foodName.getFullName()}}"
                else -> "UnknownFoodType{name: ${foodName.getFullName()}}"
            }
        }
    }
}
