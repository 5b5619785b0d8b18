package app.common

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import app.analytics.AnalyticsEvent
import app.callbacks.TaskDispatcher
import app.math.MathHelpers
import app.resources.ResourceDrawableProvider
import com.google.gson.internal.ObjectConstructor
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayDeque
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.math.pow

/**
 * Both interfaces are filled trivially: start and stop do nothing, and construct returns a new
 * empty ArrayDeque each time.
 */
open class CommonHelpers : TaskDispatcher, ObjectConstructor<Any> {

    companion object {

        // Application context for which isInstantApp was last resolved
        @JvmField
        var instance: Context? = null
        /**
         * Only meaningful together with instance; a value is reused only while the same
         * application context is passed in.
         */
        @JvmField
        var isInstantApp: Boolean? = null

        /**
         * Builds one Bundle per event, holding its type and timestamp, in input order. An empty
         * list gives an empty list.
         */
        @JvmStatic
        fun toEventBundles(list: ArrayList<AnalyticsEvent>): ArrayList<Bundle?> {
            val list2 = ArrayList<Bundle?>()
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val analyticsEvent = iterator.next()
                val bundle = Bundle()
                bundle.putInt("event_type", analyticsEvent.eventType())
                bundle.putLong("event_timestamp", analyticsEvent.timestamp())
                list2.add(bundle)
            }
            return list2
        }

        @JvmStatic
        fun createFixedThreadPool(z: Boolean): ExecutorService {
            val threadFactory = androidx.work.b_2(z)
            return Executors.newFixedThreadPool(
                Math.max(
                    2,
                    Math.min(Runtime.getRuntime().availableProcessors() - 1, 4)
                ), threadFactory
            )
        }

        /**
         * Copies in chunks of i bytes until read returns -1 and returns the total byte count. i
         * must be positive. Neither stream is closed or flushed here.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun copyStream(inputStream: InputStream, outputStream: OutputStream, i: Int): Long {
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
            return ResourceDrawableProvider.getInstance().getDrawable(context, i)
        }

        @JvmStatic
        fun getConsumptionIconRes(consumptionType: ConsumptionType): Int {
            // The when is exhaustive, so adding a ConsumptionType will not compile until a branch
            // is added here.
            return when (consumptionType) {
                ConsumptionType.BREAKFAST -> 2131230972
                ConsumptionType.LUNCH -> 2131230974
                ConsumptionType.DINNER -> 2131230973
                ConsumptionType.SNACK -> 2131230975
            }
        }

        @JvmStatic
        fun getConsumptionLabelRes(consumptionType: ConsumptionType): Int {
            return when (consumptionType) {
                ConsumptionType.BREAKFAST -> 2131886664
                ConsumptionType.LUNCH -> 2131886666
                ConsumptionType.SNACK -> 2131886667
                ConsumptionType.DINNER -> 2131886665
            }
        }

        /**
         * Synchronized because the two cached fields are read and replaced as a pair. Contexts are
         * compared by reference.
         */
        @JvmStatic
        @Synchronized
        fun isInstantApp2(context: Context): Boolean {
            val applicationContext = context.applicationContext
            if (instance != null && isInstantApp != null && instance === applicationContext) {
                return isInstantApp!!
            }
            // Cleared first so that a throwing lookup leaves no old answer behind.
            isInstantApp = null
            val isInstantApp2 = applicationContext.packageManager.isInstantApp
            isInstantApp = isInstantApp2
            instance = applicationContext
            return isInstantApp2
        }

        /**
         * Replaces each %s in turn with the next argument; null becomes "null". Example: ("a %s
         * b", 1, 2) gives "a 1 b [2]". Unused %s stay literal. A throwing toString becomes a
         * placeholder instead of propagating. The caller's array is overwritten with the string
         * forms.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun lenientFormat(str: String, vararg objArr: Any?): String {
            var str2: String
            var i = 0
            for (i2 in objArr.indices) {
                val obj = objArr[i2]
                str2 = if (obj == null) {
                    "null"
                } else {
                    try {
                        obj.toString()
                    } catch (e: Exception) {
                        val objectToString = obj.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(obj))
                        Logger.getLogger("com.google.common.base.Strings")
                            .log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
                        "<" + objectToString + " threw " + e.javaClass.name + ">"
                    }
                }
                // The arguments are replaced in place by their string forms
                (objArr as Array<Any?>)[i2] = str2
            }
            // Reserves an estimated 16 characters per argument.
            val builder = StringBuilder(str.length + (objArr.size * 16))
            var i3 = 0
            while (i < objArr.size) {
                val indexOf = str.indexOf("%s", i3)
                if (indexOf == -1) {
                    break
                }
                builder.append(str, i3, indexOf)
                builder.append(objArr[i])
                i++
                i3 = indexOf + 2
            }
            builder.append(str, i3, str.length)
            // Arguments without a matching %s are appended in brackets
            if (i < objArr.size) {
                builder.append(" [")
                builder.append(objArr[i])
                while (true) {
                    i++
                    if (i >= objArr.size) {
                        break
                    }
                    builder.append(", ")
                    builder.append(objArr[i])
                }
                builder.append(']')
            }
            str2 = builder.toString()
            return str2
        }

        @JvmStatic
        fun roundToTwoDecimals(d: Double): Double {
            // Scales by 100, rounds, then divides back, keeping two decimal places.
            val d2 = 10.0.pow(2.0)
            return MathHelpers.round(d * d2) / d2
        }
    }

    override fun start() {
    }

    override fun stop() {
    }

    override fun construct(): Any {
        return ArrayDeque<Any>()
    }
}
