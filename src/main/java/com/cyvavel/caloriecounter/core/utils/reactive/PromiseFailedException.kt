/*
 * Signals a failed promise and can be caught as PromiseException.
 */
package com.cyvavel.caloriecounter.core.utils.reactive

class PromiseFailedException : PromiseException()
