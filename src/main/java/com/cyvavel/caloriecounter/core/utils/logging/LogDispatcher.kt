/*
 * Turns log calls into timestamped entries and passes each one to an optional interceptor. It then
 * writes the entry to Android Log and, for levels other than DEBUG, to Firebase Crashlytics. log()
 * adds the "CalorieCounter." tag prefix and invokes the interceptor itself. Callers that use
 * createEntry and dispatch directly must do both of those steps on their own.
 */
package com.cyvavel.caloriecounter.core.utils.logging

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogDispatcher {

    /**
     * SimpleDateFormat is not thread-safe, which is why timestamp() is synchronized on this
     * instance.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault())

    var tag: String? = null
    var interceptor: ((LogEntry) -> Unit)? = null

    fun createEntry(lvl: LogLvl, tag: String, s: String, e: Exception?): LogEntry {
        val message =
            if (e == null)
                // The result looks like "<timestamp> WARN CalorieCounter.Foo - msg", with " Error:
                // <exception message>" added when an exception is given.
                String.format("%s %s %s - %s", this.timestamp(), lvl, tag, s)
            else
                String.format("%s %s %s - %s Error: %s", this.timestamp(), lvl, tag, s, e.message)
        return LogEntry(lvl, tag, message, e)
    }

    fun log(level: LogLvl, tag: String, format: String, args: Array<out Any?>) {
        val finalTag = "CalorieCounter.$tag"
        // With no args the format is used verbatim, so a literal '%' in a plain message does not
        // trigger format parsing.
        val message = if (args.isEmpty()) format else String.format(format, *args)

        val entry = createEntry(level, finalTag, message, null)
        interceptor?.invoke(entry)
        dispatch(entry)
    }

    @Synchronized
    fun timestamp(): String {
        return this.dateFormat.format(Date())
    }

    fun dispatch(entry: LogEntry) {
        val level = entry.level
        val message = entry.message
        val exc = entry.exception
        when (level) {
            LogLvl.DEBUG -> Log.d(entry.tag, message, exc)
            LogLvl.WARN -> Log.w(entry.tag, message, exc)
            LogLvl.ERROR -> Log.e(entry.tag, message, exc)
        }
        // DEBUG entries stop here; any exception raised by Crashlytics is swallowed so that
        // dispatch does not throw.
        if (level == LogLvl.DEBUG) return
        try {
            val fire = FirebaseCrashlytics.getInstance()
            fire.log(message)
            if (exc != null) {
                fire.recordException(exc)
            }
        } catch (e: Exception) {
            // noop
        }
    }
}
