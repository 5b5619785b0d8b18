package com.cyvavel.caloriecounter.core.utils.logging

/** Log levels in ascending order of importance. */
enum class LogLvl {
    DEBUG,
    WARN,
    ERROR;

    fun priority() = ordinal
}
