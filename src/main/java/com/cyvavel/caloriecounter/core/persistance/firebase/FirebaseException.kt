/*
 * Runtime exception for Firebase database failures, optionally wrapping the underlying cause.
 */
package com.cyvavel.caloriecounter.core.persistance.firebase

class FirebaseException : RuntimeException {

  constructor(message: String) : super(message)

  constructor(message: String, cause: Throwable) : super(message, cause)
}
