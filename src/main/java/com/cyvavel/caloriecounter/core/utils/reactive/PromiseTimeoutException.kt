/*
 * Signals a timed-out promise and can be caught as PromiseException.
 */
package com.cyvavel.caloriecounter.core.utils.reactive

class PromiseTimeoutException : PromiseException()
