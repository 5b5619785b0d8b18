/*
 * Open, unchecked base type that both promise exceptions extend.
 */
package com.cyvavel.caloriecounter.core.utils.reactive

open class PromiseException : RuntimeException()
