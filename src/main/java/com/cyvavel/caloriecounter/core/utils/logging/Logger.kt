/*
 * Static facade over a single LogDispatcher. Its interceptor buffers entries whose priority is
 * above DEBUG's in recentEntries. The formatted and tagged variants go through backend.log. The
 * variants that take an exception build the entry themselves, add the same "CalorieCounter."
 * prefix and call the interceptor before dispatch, so both paths yield the same tag shape and
 * buffering.
 */
package com.cyvavel.caloriecounter.core.utils.logging

import com.cyvavel.caloriecounter.core.utils.RollingQueue
import kotlin.reflect.KClass

object Logger {
    val recentEntries = RollingQueue<LogEntry>()
    val backend = LogDispatcher()

    /**
     * Installing the interceptor in init guarantees it is set before any logging call on this
     * object.
     */
    init {
        backend.interceptor = { logEntry: LogEntry ->
            if (logEntry.level.priority() > LogLvl.DEBUG.priority()) {
                recentEntries.enqueue(logEntry)
            }
        }
    }

    @JvmStatic
    fun debug(cls: Class<*>, msg: String, vararg o: Any?) {
        backend.log(LogLvl.DEBUG, cls.simpleName, msg, o)
    }

    @JvmStatic
    fun debug(cls: KClass<*>, msg: String) {
        debug(cls.java, msg)
    }

    @JvmStatic
    fun debugTagged(tag: String, msg: String, vararg o: Any?) {
        backend.log(LogLvl.DEBUG, tag, msg, o)
    }

    /**
     * The message is not run through String.format here, so '%' stays literal, and the exception
     * is attached to the entry.
     */
    @JvmStatic
    fun error(cls: Class<*>, msg: String, e: Exception?){
        val entry = backend.createEntry(LogLvl.ERROR, "CalorieCounter." + cls.simpleName, msg, e)
        backend.interceptor?.invoke(entry)
        backend.dispatch(entry)
    }

    @JvmStatic
    fun error(cls: KClass<*>, msg: String, e: Exception?){
        error(cls.java, msg, e)
    }

    @JvmStatic
    fun errorFormatted(cls: Class<*>, msg: String, vararg o: Any?) {
        backend.log(LogLvl.ERROR, cls.simpleName, msg, o)
    }

    /**
     * With no args, backend.log uses msg unformatted.
     */
    @JvmStatic
    fun errorFormatted(cls: KClass<*>, msg: String) {
        errorFormatted(cls.java, msg)
    }

    @JvmStatic
    fun errorFormattedTagged(tag: String, msg: String, vararg o: Any?) {
        backend.log(LogLvl.ERROR, tag, msg, o)
    }

    @JvmStatic
    fun errorTagged(e: Exception, tag: String, msg: String) {
        val entry = backend.createEntry(LogLvl.ERROR, "CalorieCounter." + tag, msg, e)
        backend.interceptor?.invoke(entry)
        backend.dispatch(entry)
    }

    @JvmStatic
    fun warn(cls: Class<*>, msg: String, exc: Exception) {
        val entry = backend.createEntry(LogLvl.WARN, "CalorieCounter." + cls.simpleName, msg, exc)
        backend.interceptor?.invoke(entry)
        backend.dispatch(entry)
    }

    /**
     * This overload has no exception, so it goes through warnFormatted with empty args and msg is
     * logged as-is.
     */
    @JvmStatic
    fun warn(cls: KClass<*>, msg: String) {
        warnFormatted(cls.java, msg)
    }

    @JvmStatic
    fun warn(cls: KClass<*>, msg: String, exc: Exception) {
        warn(cls.java, msg, exc)
    }

    @JvmStatic
    fun warnFormatted(cls: Class<*>, msg: String, vararg o: Any?) {
        backend.log(LogLvl.WARN, cls.simpleName, msg, o)
    }
    @JvmStatic
    fun warnFormattedTagged(tag: String, msg: String, vararg o: Any?) {
        backend.log(LogLvl.WARN, tag, msg, o)
    }
}
