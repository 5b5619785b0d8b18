/*
 * Unchecked exception type that carries no message or cause of its own.
 */
package com.cyvavel.caloriecounter.core.persistance.firebase

class SynchronousValueInterruptException : RuntimeException()
