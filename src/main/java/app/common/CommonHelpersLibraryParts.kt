// Library internals (analytics event bundles, WorkManager thread pool, instant-app check, Guava
// lenientFormat, gson ObjectConstructor and a TaskDispatcher) that R8 merged into CommonHelpers;
// nothing in the app calls them and their types are not in the build, so this file stays out of the build.
package app.common

import android.os.Bundle
import app.analytics.AnalyticsEvent
import app.callbacks.TaskDispatcher
import com.google.gson.internal.ObjectConstructor
import java.util.ArrayDeque
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.logging.Level
import java.util.logging.Logger
import android.content.Context

/**
 * Helpers with no shared flow; the two fields form a one-entry cache that only isInstantApp2 reads
 * and writes, inside its synchronized body.
 */
object CommonHelpersLibraryParts {
        // Application context for which isInstantApp was last resolved
        @JvmField
        var instance: Context? = null

        /**
         * Cached answer for instance; null means nothing has been resolved yet.
         */
        @JvmField
        var isInstantApp: Boolean? = null

        /**
         * Turns each event, in order, into its own bundle holding the type under "event_type" and
         * the time under "event_timestamp"; an empty list gives an empty list.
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

        /**
         * Pool size is the processor count minus one, capped at 4 and raised to at least 2: 8
         * cores give 4 threads, 2 cores give 1 raised to 2. z only reaches the thread factory.
         */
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

        @JvmStatic
        @Synchronized
        fun isInstantApp2(context: Context): Boolean {
            val applicationContext = context.applicationContext
            // The cache is used only for the identical application context object with a known
            // answer; any other context asks the PackageManager again.
            if (instance != null && isInstantApp != null && instance === applicationContext) {
                return isInstantApp!!
            }
            // Clearing first means that if the query throws, the next call retries instead of
            // returning the earlier answer for the new context.
            isInstantApp = null
            val isInstantApp2 = applicationContext.packageManager.isInstantApp
            isInstantApp = isInstantApp2
            instance = applicationContext
            return isInstantApp2
        }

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
            // The capacity is a guess: the format's length plus 16 characters per argument.
            val builder = StringBuilder(str.length + (objArr.size * 16))
            var i3 = 0
            // Stops when either the arguments or the %s markers run out; leftover markers stay
            // literal, so "%s %s" with only "x" gives "x %s".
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

    /**
     * start and stop do nothing, so they can be called in any order and any number of times.
     */
    override fun start() {
    }

    override fun stop() {
    }

    /**
     * Each call builds a fresh empty ArrayDeque, so no caller shares an instance.
     */
    override fun construct(): Any {
        return ArrayDeque<Any>()
    }
}
