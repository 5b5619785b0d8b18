/*
 * Holds a collection factory that builds a TreeSet, an ArrayList or a TreeMap by kind code, along
 * with a large set of static helpers for rounding, animation timing, action bar titles, argument
 * checks, colour lookup, cursor columns, ingredient amounts and billing logs. The instance members
 * depend only on the kind passed in or their argument, and the companion helpers keep no shared
 * state. The only helpers that call each other are setActivityTitle, which hands off to
 * setSupportTitle, and the billing log helpers, which all build their tag through billingTag.
 */
package app.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.common.base.Optional
import com.google.android.material.resources.MaterialAttributes
import com.google.gson.internal.ObjectConstructor
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.utils.logging.LogDispatcher
import com.cyvavel.caloriecounter.core.utils.logging.LogEntry
import com.cyvavel.caloriecounter.core.utils.logging.LogLvl
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import java.io.Closeable
import java.util.ArrayList
import java.util.Locale
import app.internal.m_2
import kotlin.math.abs
import kotlin.math.max
import org.joda.time.DateTime
import kotlin.reflect.KClass
import social.SocialUser

/**
 * The kind fixed at construction picks which empty container construct returns on every call, and
 * each call returns a new instance.
 */
class AppUtils(val kind: Int) : ObjectConstructor<Any?> {
    override fun construct(): Any? {
        when (kind) {
            19 -> {
                return java.util.TreeSet<Any>()
            }
            20 -> {
                return java.util.ArrayList<Any>()
            }
            else -> {
                // Any kind other than 19 or 20 falls through to a TreeMap, so an unknown code
                // never fails here.
                return java.util.TreeMap<Any?, Any?>()
            }
        }
    }

    fun toContentValues(item: Any?): ContentValues {
        // A non-SocialUser argument fails this cast with ClassCastException before any values are
        // built.
        val user = item as SocialUser
        val values = ContentValues()
        values.put("_id", user.id)
        values.put("name", user.name)
        values.put("photo_url", user.photoUrl)
        // The "uts" column records when the row was converted, not any time taken from the user.
        values.put("uts", System.currentTimeMillis())
        return values
    }

    fun currentDateTime(): DateTime {
        return DateTime()
    }


    companion object {

        @JvmStatic
        fun roundToInt(value: Double): Int {
            // NaN is rejected because it can neither be clamped nor rounded to an Int.
            require(!value.isNaN()) { "Cannot round NaN value." }
            return when {
                // Out-of-range values are clamped, so 3e9 gives Int.MAX_VALUE, while in-range
                // values round half up, so 2.5 gives 3 and -2.5 gives -2.
                value > Int.MAX_VALUE -> Int.MAX_VALUE
                value < Int.MIN_VALUE -> Int.MIN_VALUE
                else -> Math.round(value).toInt()
            }
        }

        @JvmStatic
        fun playAnimatorsTogether(animatorSet: AnimatorSet, animators: ArrayList<Animator>) {
            // The set must last as long as its latest-ending child: delays 100 and 0 with
            // durations 300 and 250 give 400.
            var totalDuration = 0L
            for (i in animators.indices) {
                val animator = animators[i]
                totalDuration = maxOf(totalDuration, animator.startDelay + animator.duration)
            }
            // Dummy animator to ensure the total duration
            val dummyAnim = ValueAnimator.ofInt(0, 0).apply {
                duration = totalDuration
            }
            // The caller's list is changed in place, with the dummy inserted at index 0 ahead of
            // the real animators.
            animators.add(0, dummyAnim)
            animatorSet.playTogether(animators)
        }


        @JvmStatic
        fun setActivityTitle(activity: FragmentActivity, titleRes: Int) {
            // AppCompat activities keep their title on the support action bar, so the framework
            // action bar is skipped for them.
            if (activity is AppCompatActivity) {
                setSupportTitle(activity, titleRes)
                return
            }

            // When there is no action bar the call does nothing, and a titleRes of -1 hides the
            // title rather than setting one.
            val actionBar = activity.actionBar ?: return
            if (titleRes == -1) {
                actionBar.setDisplayShowTitleEnabled(false)
            } else {
                actionBar.setTitle(titleRes)
            }
        }

        @JvmStatic
        fun setSupportTitle(activity: AppCompatActivity, titleRes: Int) {
            val actionBar = activity.supportActionBar ?: return
            if (titleRes == -1) {
                actionBar.setDisplayShowTitleEnabled(false)
            } else {
                actionBar.setTitle(titleRes)
            }
        }

        @JvmStatic
        fun setupToolbar(view: View, activity: AppCompatActivity) {
            val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
            activity.setSupportActionBar(toolbar)
            // The !! throws NullPointerException if no support action bar was installed by the
            // line above.
            activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        @JvmStatic
        fun initToolbar(activity: AppCompatActivity) {
            // Same as setupToolbar, except the toolbar is looked up in the activity's own layout
            // instead of a given view.
            val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
            activity.setSupportActionBar(toolbar)
            activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        @JvmStatic
        fun randomUuid(): String =
            java.util.UUID.randomUUID().toString()

        @JvmStatic
        fun requiresBody(method: String) =
            method != "GET" && method != "HEAD"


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
            // The identity check comes first, so two nulls compare as 0; otherwise null sorts
            // before any value.
            if (a === b) return 0
            if (a == null) return -1
            if (b == null) return 1
            return a.compareTo(b)
        }

        @JvmStatic
        fun closeWithSuppression(closeable: Closeable?, throwable: Throwable?) {
            if (closeable != null) {
                // With no pending throwable, a close failure propagates; with one, the close
                // failure is caught and passed to m_2.a together with the original.
                if (throwable == null) {
                    closeable.close()
                } else {
                    try {
                        closeable.close()
                    } catch (t: Throwable) {
                        m_2.a(throwable, t)
                    }
                }
            }
        }

        @JvmStatic
        fun getFormattedString(context: Context, vararg args: Any?): String {
            val res = context.resources
            // The arguments are spread into the format placeholders of the restaurant address
            // string resource.
            return res.getString(R.string.restaurant_formatted_address,
                *args)
        }

        @JvmStatic
        fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            // hypot works in double, so (0,0) to (3,4) gives 5.
            return Math.hypot((x2 - x1).toDouble(), (y2 - y1).toDouble()).toFloat()
        }

        @JvmStatic
        fun objectsEqual(a: Any?, b: Any?): Boolean {
            // The identity test covers two nulls; the null check keeps equals from being called on
            // a null receiver.
            return a === b || (a != null && a == b)
        }


        @JvmStatic
        fun resolveColorByName(context: Context, colorName: String, defaultColor: Int): Int {
            // defaultColor is used as a theme attribute id, and the exception is thrown if the
            // theme does not set it.
            val tv = MaterialAttributes.resolve(context, defaultColor) ?: throw IllegalArgumentException(
                "$colorName requires a value for the ${context.resources.getResourceName(defaultColor)} attribute to be set in your app theme.")
            // A non-zero resourceId means the attribute points at a colour resource, while 0 means
            // the colour is stored inline in data.
            return if (tv.resourceId != 0) {
                ContextCompat.getColor(context, tv.resourceId)
            } else tv.data
        }



        @JvmStatic
        fun nullOutRange(arr: Array<Any?>, from: Int, to: Int) {
            // from is inclusive and to is exclusive; from >= to clears nothing, and indices
            // outside the array throw.
            for (i in from until to) {
                arr[i] = null
            }
        }

        @JvmStatic
        fun scaleValue(value: Double?, divisor: Double, multiplier: Double): Double? {
            // A null input stays null; 200 scaled by divisor 100 and multiplier 52 gives 104.
            return value?.let { it / divisor * multiplier }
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
                // The positive step is cut short to land on a multiple: weight 130 with diff 50
                // leaves 30, so the step becomes 20.
                if (calorieIngredient.weightGrams % amountDiffGrams != 0.0) {
                    adjustedAmountDiff -= calorieIngredient.weightGrams % amountDiffGrams
                }
            } else {
                if (calorieIngredient.weightGrams % adjustedAmountDiff.toDouble() != 0.0) {
                    // The negative step becomes the remainder instead: weight 130 with diff -50
                    // removes 30, giving 100.
                    adjustedAmountDiff = calorieIngredient.weightGrams % adjustedAmountDiff.toDouble()
                }
            }

            return if (isPositive) {
                // The increase is capped by remaining minus exercise calories and floored at 0, so
                // with a cap of 300 the example gives 150.
                adjustedAmountDiff = Math.min(
                    adjustedAmountDiff,
                    remainingCalories - exerciseCalories
                )
                max(adjustedAmountDiff, 0.0) + calorieIngredient.weightGrams
            } else {
                // A decrease never takes the amount below 1 gram.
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
                    // Room may store a column name quoted in backticks, so that form is tried
                    // next; Locale.ROOT keeps the formatting independent of locale.
                    val escapedIndex = cursor.getColumnIndex(
                        String.format(Locale.ROOT, "`%s`", name)
                    )

                    if (escapedIndex >= 0) {
                        escapedIndex
                    } else {
                        // The column list only feeds the error message, so any failure while
                        // collecting it is logged and replaced with "unknown".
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
        fun billingTag(owner: KClass<*>): String {
            // A class with no simple name, such as an anonymous one, yields "Billing.null".
            return "Billing." + owner.simpleName
        }

        @JvmStatic
        fun logDebug(owner: KClass<*>, msg: String) {
            Logger.debugTagged(billingTag(owner), msg)
        }

        @JvmStatic
        fun logWarning(owner: KClass<*>, msg: String, throwable: Exception?) {
            // Without a throwable, the plain tagged warning path is used; with one, the entry is
            // built by hand so the exception travels with it.
            if (throwable == null) {
                Logger.warnFormattedTagged(billingTag(owner), msg)
            } else {
                val tag = billingTag(owner)
                val dispatcher: LogDispatcher = Logger.backend
                // The tag becomes "CalorieCounter.Billing." followed by the owner's simple name.
                val entry: LogEntry = dispatcher.createEntry(LogLvl.WARN, "CalorieCounter." + tag, msg, throwable)
                val listener: ((LogEntry) -> Unit)? = dispatcher.interceptor
                // The interceptor, if set, sees the entry before it is dispatched.
                if (listener != null) {
                    listener.invoke(entry)
                }
                dispatcher.dispatch(entry)
            }
        }
    }
}
