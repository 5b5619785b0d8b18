/*
 * Base exception for HTTP failures, offering the usual message-and-cause constructor forms of
 * Exception.
 */
package com.cyvavel.caloriecounter.core.utils.http

open class HttpException : Exception {
    constructor() : super()
    constructor(message: String, e: Exception?) : super(message, e)
    constructor(message: String?) : super(message)
    constructor(message: String?, e: Throwable?) : super(message, e)
}
