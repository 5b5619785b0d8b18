package app.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.util.Log
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import app.functions.OneArgFunction
import app.functions.TwoArgFunction
import appcompat.CompatActivity
import attrs.AttrResolver
import bytes.TextBuffer
import colors.ColorMath
import com.google.common.base.Optional
import com.google.gson.internal.ObjectConstructor
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.utils.logging.LogDispatcher
import com.cyvavel.caloriecounter.core.utils.logging.LogEntry
import com.cyvavel.caloriecounter.core.utils.logging.LogLvl
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import compat.ColorCompat
import coroutines.CoroutineIntrinsics
import discount.DiscountCodeCopyListener
import java.io.Closeable
import java.net.IDN
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.Arrays
import java.util.Locale
import kotlin.jvm.internal.c_2
import kotlin.jvm.internal.m_2
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.a_2
import kotlinx.coroutines.internal.d_2
import net.NetUtils
import org.joda.time.DateTime
import scroll.ScrollListener
import social.SocialUser

class AppUtils(val kind: Int) : ObjectConstructor<Any?> {
    override fun construct(): Any? {
        // 19 gives a TreeSet and 20 an ArrayList; every other kind gives a TreeMap.
        when (kind) {
            19 -> {
                return java.util.TreeSet<Any>()
            }
            20 -> {
                return java.util.ArrayList<Any>()
            }
            else -> {
                return java.util.TreeMap<Any?, Any?>()
            }
        }
    }

    fun toContentValues(item: Any?): ContentValues {
        // Throws ClassCastException unless item is a SocialUser.
        val user = item as SocialUser
        val values = ContentValues()
        values.put("_id", user.id)
        values.put("name", user.name)
        values.put("photo_url", user.photoUrl)
        // uts records when the row was built, not when the user changed.
        values.put("uts", System.currentTimeMillis())
        return values
    }

    fun currentDateTime(): DateTime {
        return DateTime()
    }

    fun onScrolled(listener: ScrollListener, dx: Float, dy: Float) {
        throw NullPointerException()
    }

    companion object {
        @JvmStatic
        fun isLightColor(color: Int): Boolean {
            // Transparent is never treated as light.
            if (color != Color.TRANSPARENT) {
                // Converts the colour to XYZ and checks the luminance component
                val tempArray = ColorMath.tempXyz
                // Reuses the scratch array held by ColorMath.tempXyz instead of allocating one per
                // call.
                var outXyz = tempArray.get() as DoubleArray?
                if (outXyz == null) {
                    outXyz = DoubleArray(3)
                    tempArray.set(outXyz)
                }
                val red = Color.red(color)
                val green = Color.green(color)
                val blue = Color.blue(color)
                if (outXyz.size != 3) {
                    throw IllegalArgumentException("outXyz must have a length of 3.")
                }
                var sr = red / 255.0
                // sRGB gamma decoding to linear light, applied per channel before the XYZ matrix.
                sr = if (sr < 0.04045) sr / 12.92 else Math.pow((sr + 0.055) / 1.055, 2.4)
                var sg = green / 255.0
                sg = if (sg < 0.04045) sg / 12.92 else Math.pow((sg + 0.055) / 1.055, 2.4)
                var sb = blue / 255.0
                sb = if (sb < 0.04045) sb / 12.92 else Math.pow((sb + 0.055) / 1.055, 2.4)
                outXyz[0] = (0.1805 * sb + (0.3576 * sg + 0.4124 * sr)) * 100.0
                outXyz[1] = (0.0722 * sb + (0.7152 * sg + 0.2126 * sr)) * 100.0
                outXyz[2] = (sb * 0.9505 + (sg * 0.1192 + sr * 0.0193)) * 100.0
                // Y is relative luminance on a 0..100 scale, so the threshold is 50. White gives
                // 100 (light). Grey 128 linearizes to about 0.216, giving Y of about 21.6 (dark).
                if (outXyz[1] / 100.0 > 0.5) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun roundToInt(value: Double): Int {
            require(!value.isNaN()) { "Cannot round NaN value." }
            return when {
                // Clamps before rounding so out-of-range values saturate instead of wrapping in
                // toInt().
                value > Int.MAX_VALUE -> Int.MAX_VALUE
                value < Int.MIN_VALUE -> Int.MIN_VALUE
                else -> Math.round(value).toInt()
            }
        }

        @JvmStatic
        fun playAnimatorsTogether(animatorSet: AnimatorSet, animators: ArrayList<Animator>) {
            var totalDuration = 0L
            for (i in animators.indices) {
                val animator = animators[i]
                // Longest end time across all animators. Delays 100 + duration 300 and delay 0 +
                // duration 250 give 400.
                totalDuration = maxOf(totalDuration, animator.startDelay + animator.duration)
            }
            // Dummy animator to ensure the total duration
            val dummyAnim = ValueAnimator.ofInt(0, 0).apply {
                duration = totalDuration
            }
            // Mutates the caller's list by inserting at index 0.
            animators.add(0, dummyAnim)
            animatorSet.playTogether(animators)
        }

        @JvmStatic
        fun setTagValue(view: View, listener: DiscountCodeCopyListener) {
            view.setTag(R.id.discount_code_text_view, listener)
        }

        @JvmStatic
        fun setActivityTitle(activity: FragmentActivity, titleRes: Int) {
            if (activity is CompatActivity) {
                setSupportTitle(activity, titleRes)
                return
            }

            val actionBar = activity.actionBar ?: return
            // -1 hides the title instead of naming a string resource.
            if (titleRes == -1) {
                actionBar.setDisplayShowTitleEnabled(false)
            } else {
                actionBar.setTitle(titleRes)
            }
        }

        @JvmStatic
        fun setSupportTitle(activity: CompatActivity, titleRes: Int) {
            val actionBar = activity.supportActionBar ?: return
            if (titleRes == -1) {
                actionBar.hideTitle()
            } else {
                actionBar.setTitle(titleRes)
            }
        }

        @JvmStatic
        fun setupToolbar(view: View, activity: CompatActivity) {
            val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
            activity.setSupportActionBar(toolbar)
            // Requires a Toolbar with id toolbar in the view; the !! throws if no support action
            // bar results.
            activity.supportActionBar!!.setHomeAsUp(true)
        }

        @JvmStatic
        fun initToolbar(activity: CompatActivity) {
            val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
            activity.setSupportActionBar(toolbar)
            activity.supportActionBar!!.setHomeAsUp(true)
        }

        @JvmStatic
        fun randomUuid(): String =
            java.util.UUID.randomUUID().toString()

        @JvmStatic
        fun requiresBody(method: String) =
            method != "GET" && method != "HEAD"

        @JvmStatic
        fun startCoroutineSafely(
            block: TwoArgFunction,
            receiver: a_2,
            completion: a_2,
        ) {
            try {
                d_2.d(
                    CoroutineIntrinsics.intercepted(
                        CoroutineIntrinsics.createUnintercepted(block, receiver, completion)
                    ), Unit, null
                )
            } catch (e: Throwable) {
                // Failures while starting are delivered to completion and also rethrown to the
                // caller.
                completion.resumeWith(Result.failure(e))
                throw e
            }
        }

        @JvmStatic
        fun checkArgument(message: String, expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException(message)
            }
        }

        @JvmStatic
        fun checkNonNegative(index: Int) {
            if (index < 0) throw IllegalArgumentException()
        }

        @JvmStatic
        fun checkNotNull(value: Any?, message: String) {
            if (value == null) throw NullPointerException(message)
        }

        @JvmStatic
        fun compare(a: Comparable<Any?>?, b: Comparable<Any?>?): Int {
            // Same reference, including two nulls, is equal; otherwise null sorts before any
            // value.
            if (a === b) return 0
            if (a == null) return -1
            if (b == null) return 1
            return a.compareTo(b)
        }

        @JvmStatic
        fun closeWithSuppression(closeable: Closeable?, throwable: Throwable?) {
            if (closeable != null) {
                if (throwable == null) {
                    // With no primary throwable, a failure from close propagates.
                    closeable.close()
                } else {
                    try {
                        closeable.close()
                    } catch (t: Throwable) {
                        // The close failure goes with the primary throwable to m_2.a and is not
                        // thrown here.
                        m_2.a(throwable, t)
                    }
                }
            }
        }

        @JvmStatic
        fun getFormattedString(context: Context, vararg args: Any?): String {
            val res = context.resources
            return String.format(res.getString(R.string.restaurant_formatted_address,
                *args), *arrayOf<Any?>())
        }

        @JvmStatic
        fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            // hypot avoids overflow in the intermediate squares.
            return Math.hypot((x2 - x1).toDouble(), (y2 - y1).toDouble()).toFloat()
        }

        @JvmStatic
        fun objectsEqual(a: Any?, b: Any?): Boolean {
            return a === b || (a != null && a == b)
        }

        @JvmStatic
        fun resolveColorAttr(context: Context, attrResId: Int, defaultColor: Int): Int {
            val tv = AttrResolver.resolve(context, attrResId)
            return tv?.run {
                // A non-zero resourceId means the attribute refers to a color resource; otherwise
                // data holds the color itself. An unresolved attribute yields defaultColor.
                if (resourceId != 0) {
                    ColorCompat.getColor(context, resourceId)
                } else data
            } ?: defaultColor
        }

        @JvmStatic
        fun resolveColorByName(context: Context, colorName: String, defaultColor: Int): Int {
            val tv = AttrResolver.resolveOrThrow(context, colorName, defaultColor)
            return if (tv.resourceId != 0) {
                ColorCompat.getColor(context, tv.resourceId)
            } else tv.data
        }

        @JvmStatic
        fun resolveViewColor(view: View, def: Int): Int {
            val tv = AttrResolver.resolveOrThrow(view.context, view.javaClass.canonicalName, def)
            return if (tv.resourceId != 0) {
                ColorCompat.getColor(view.context, tv.resourceId)
            } else tv.data
        }

        @JvmStatic
        fun scaleAlpha(scale: Float, backgroundColor: Int, color: Int): Int {
            // Scale 0.5 on alpha 200 gives alpha 100, then the color is composited over
            // backgroundColor.
            return ColorMath.composite(
                ColorMath.withAlpha(color, Math.round(Color.alpha(color) * scale)),
                backgroundColor)
        }

        @JvmStatic
        fun nullOutRange(arr: Array<Any?>, from: Int, to: Int) {
            // from is inclusive and to is exclusive.
            for (i in from until to) {
                arr[i] = null
            }
        }

        @JvmStatic
        fun scaleValue(value: Double?, divisor: Double, multiplier: Double): Double? {
            // A null value passes through as null. 150 / 100 * 4 gives 6.0.
            return value?.let { it / divisor * multiplier }
        }

        @JvmStatic
        fun normalizeHost(host: String): String? {
            if (host.contains(":")) {
                // IPv6 literal, optionally wrapped in brackets.
                val inetAddress = when {
                    host.startsWith("[") && host.endsWith("]") -> {
                        parseIpv6(1, host.length - 1, host)
                    }
                    else -> {
                        parseIpv6(0, host.length, host)
                    }
                } ?: return null
                val address = inetAddress.address
                if (address.size == 16) {
                    // IPv6 address: find the longest run of zero groups to compress with "::".
                    var longestRunOffset = -1
                    var longestRunLength = 0
                    var i = 0
                    while (i < address.size) {
                        var runOffset = i
                        // Scans 2-byte groups from i; runOffset stays even and below 16, so the
                        // read at runOffset + 1 stays inside the 16-byte array.
                        while (runOffset < 16 && address[runOffset].toInt() == 0 && address[runOffset + 1].toInt() == 0) {
                            runOffset += 2
                        }
                        val runLength = runOffset - i
                        // Only runs of at least two zero groups (4 bytes) are compressed, and the
                        // first longest run wins. For 2001:db8:0:0:1:0:0:0 the run at bytes 10..15
                        // is chosen, giving 2001:db8:0:0:1::.
                        if (runLength > longestRunLength && runLength >= 4) {
                            longestRunOffset = i
                            longestRunLength = runLength
                        }
                        // Skips past the run and the non-zero group that ended it, which cannot
                        // start a run.
                        i = runOffset + 2
                    }
                    val result = TextBuffer()
                    i = 0
                    while (i < address.size) {
                        if (i == longestRunOffset) {
                            result.writeByte(':'.code)
                            i += longestRunLength
                            // A run reaching the end needs a second colon, so the result ends in
                            // "::" rather than ":".
                            if (i == 16) {
                                result.writeByte(':'.code)
                            }
                        } else {
                            if (i > 0) {
                                result.writeByte(':'.code)
                            }
                            result.writeHex(
                                ((address[i].toInt() and 0xff) shl 8) or
                                        (address[i + 1].toInt() and 0xff)
                            )
                            i += 2
                        }
                    }
                    return result.readString(result.size, Charsets.UTF_8)
                }
                if (address.size != 4) {
                    throw AssertionError("Invalid IPv6 address: '$host'")
                }
                // An IPv4-mapped IPv6 address.
                return inetAddress.hostAddress
            }

            try {
                // Canonicalize the host name using java.net and convert to lowercase.
                val encoded = IDN.toASCII(host).lowercase(Locale.US)
                if (encoded.isEmpty()) return null

                // Confirm that the normalized result contains no forbidden characters.
                for (i in 0 until encoded.length) {
                    val c = encoded[i]
                    // Rejects control characters, non-ASCII, and URL delimiters that would change
                    // how the host is parsed.
                    if (c <= '\u001f' || c >= '\u007f' || " #%/:?@[\\]".indexOf(c) != -1) {
                        return null
                    }
                }

                return encoded
            } catch (e: IllegalArgumentException) {
                return null
            }
        }

        @JvmStatic
        @Throws(UnknownHostException::class)
        fun parseIpv6(pos: Int, limit: Int, input: String): InetAddress? {
            var pos = pos
            val address = ByteArray(16)
            var pointer = 0
            var compressionOffset = -1
            var groupOffset = -1
            while (pos < limit) {
                // Too many groups.
                if (pointer == address.size) return null

                if (pos + 2 <= limit && input.startsWith("::", pos)) {
                    // Only one "::" compression is allowed.
                    if (compressionOffset != -1) return null
                    // Reserving one zero group for "::" means the compression always stands for at
                    // least one group. Eight explicit groups plus "::" hit the too-many-groups
                    // check.
                    pointer += 2
                    compressionOffset = pointer
                    if (pos + 2 == limit) break
                    groupOffset = pos + 2
                } else {
                    if (pointer != 0) {
                        if (!input.startsWith(":", pos)) {
                            // A '.' means the previous group starts an IPv4 suffix.
                            if (input.startsWith(".", pos)) {
                                // The group just parsed as hex is really the first octet, so
                                // octets are written starting at its bytes.
                                var dotOffset = pointer - 2
                                val firstOctetOffset = dotOffset
                                var octetEnd: Int
                                while (groupOffset < limit) {
                                    if (dotOffset == 16) return null
                                    if (dotOffset != firstOctetOffset) {
                                        if (input[groupOffset] != '.') {
                                            return null
                                        }
                                        groupOffset++
                                    }
                                    var octet = 0
                                    octetEnd = groupOffset
                                    while (octetEnd < limit) {
                                        val c = input[octetEnd]
                                        if (c < '0' || c > '9') break
                                        // Leading zeros are not allowed.
                                        if (octet == 0 && groupOffset != octetEnd) {
                                            return null
                                        }
                                        octet = octet * 10 + (c - '0')
                                        if (octet > 255) return null
                                        octetEnd++
                                    }
                                    if (octetEnd - groupOffset == 0) return null
                                    address[dotOffset] = octet.toByte()
                                    dotOffset++
                                    groupOffset = octetEnd
                                }
                                if (dotOffset == pointer + 2) {
                                    pointer += 2
                                    break
                                }
                            }
                            return null
                        }
                        pos++
                    }
                    groupOffset = pos
                }

                // Parse a group of one to four hex digits.
                pos = groupOffset
                var groupValue = 0
                while (pos < limit) {
                    val hexDigit = NetUtils.parseHexDigit(input[pos])
                    if (hexDigit == -1) break
                    groupValue = (groupValue shl 4) + hexDigit
                    pos++
                }
                val groupLength = pos - groupOffset
                // Groups longer than four digits are rejected here, after groupValue may already
                // exceed 16 bits.
                if (groupLength == 0 || groupLength > 4) {
                    return null
                }
                // Store the 2-byte result in the address.
                address[pointer++] = (groupValue ushr 8 and 0xff).toByte()
                address[pointer++] = (groupValue and 0xff).toByte()
            }
            // Without "::" all 16 bytes must be given. With it, the groups after the compression
            // point shift to the end and the gap is zero-filled. For 1::2 the bytes 0001 0000 0002
            // become 0001, twelve zero bytes, 0002.
            if (pointer != address.size) {
                if (compressionOffset == -1) return null
                val length = pointer - compressionOffset
                System.arraycopy(
                    address,
                    compressionOffset,
                    address,
                    address.size - length,
                    length
                )
                Arrays.fill(
                    address,
                    compressionOffset,
                    address.size - pointer + compressionOffset,
                    0.toByte()
                )
            }
            return InetAddress.getByAddress(address)
        }

        @JvmStatic
        fun adjustIngredientAmount(
            calorieIngredient: Food,
            amountDiffGrams: Double,
            exerciseCalories: Double,
            remainingCalories: Double,
        ): Double {
            val isPositive = amountDiffGrams > 0.0
            var adjustedAmountDiff = abs(amountDiffGrams)

            if (isPositive) {
                // Increasing rounds the weight up to the next multiple of the step. Weight 250
                // with diff +100 leaves remainder 50, so the step becomes 50 and the weight 300.
                // An exact multiple keeps the full step.
                if (calorieIngredient.weightGrams % amountDiffGrams != 0.0) {
                    adjustedAmountDiff -= calorieIngredient.weightGrams % amountDiffGrams
                }
            } else {
                if (calorieIngredient.weightGrams % adjustedAmountDiff.toDouble() != 0.0) {
                    // Decreasing removes only the remainder. Weight 250 with diff -100 gives 200.
                    adjustedAmountDiff = calorieIngredient.weightGrams % adjustedAmountDiff.toDouble()
                }
            }

            return if (isPositive) {
                adjustedAmountDiff = Math.min(
                    adjustedAmountDiff,
                    remainingCalories - exerciseCalories
                )
                // A negative capped step is clamped to 0, so an increase never lowers the weight.
                max(adjustedAmountDiff, 0.0) + calorieIngredient.weightGrams
            } else {
                // The result never falls below 1.0.
                max(calorieIngredient.weightGrams - adjustedAmountDiff, 1.0)
            }
        }

        @JvmStatic
        fun isAbsent(optional: Optional<*>): Boolean {
            return !optional.isPresent
        }

        @JvmStatic
        fun getColumnIndexOrThrow(cursor: Cursor, name: String): Int {
            val index: Int = cursor.getColumnIndex(name)

            return when {
                index >= 0 -> index
                else -> {
                    // Falls back to the backtick-quoted form of the name before failing.
                    val escapedIndex = cursor.getColumnIndex(
                        String.format(Locale.ROOT, "`%s`", name)
                    )

                    if (escapedIndex >= 0) {
                        escapedIndex
                    } else {
                        // Failure to list columns must not hide the missing-column error, so
                        // "unknown" is used instead.
                        val columnNames = try {
                            cursor.getColumnNames().joinToString(", ")
                        } catch (e: Exception) {
                            Log.d(
                                "RoomCursorUtil",
                                "Cannot collect column names for debug purposes",
                                e
                            )
                            "unknown"
                        }

                        throw IllegalArgumentException(
                            "column '$name' does not " +
                                    "exist. Available columns: $columnNames")
                    }
                }
            }
        }

        @JvmStatic
        fun billingTag(owner: c_2): String {
            return "Billing." + owner.a()
        }

        @JvmStatic
        fun logDebug(owner: c_2, msg: String) {
            Logger.debugTagged(billingTag(owner), msg)
        }

        @JvmStatic
        fun logWarning(owner: c_2, msg: String, throwable: Exception?) {
            if (throwable == null) {
                Logger.warnFormattedTagged(billingTag(owner), msg)
            } else {
                val tag = billingTag(owner)
                val dispatcher: LogDispatcher = Logger.dispatcher
                // The tag becomes "CalorieCounter.Billing." followed by owner.a().
                val entry: LogEntry = dispatcher.createEntry(LogLvl.WARN, "CalorieCounter." + tag, msg, throwable)
                val listener: OneArgFunction? = dispatcher.listener
                // The listener sees the entry before it is dispatched.
                if (listener != null) {
                    listener.invoke(entry)
                }
                dispatcher.dispatch(entry)
            }
        }
    }
}
