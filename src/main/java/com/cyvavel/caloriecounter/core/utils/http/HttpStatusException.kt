/*
 * Raised for a non-success status; url and status stay private and the message is null.
 */
package com.cyvavel.caloriecounter.core.utils.http

class HttpStatusException(private val url: String, private val status: Int) : HttpException()
