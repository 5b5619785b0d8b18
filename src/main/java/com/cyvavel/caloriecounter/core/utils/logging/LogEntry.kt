/*
 * Immutable record of one log line; toString leaves out the exception.
 */
package com.cyvavel.caloriecounter.core.utils.logging

class LogEntry(val level: LogLvl, val tag: String, val message: String, val exception: Exception?) {
    override fun toString(): String {
        return "(LVL: " + level + ", TAG: " + tag + ", MSG: " + message + ")"
    }
}
