/*
 * Turns a one-shot Firebase value read into a suspending call that returns the snapshot or throws
 * FirebaseException.
 */
package com.cyvavel.caloriecounter.core.persistance.firebase

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import java.util.concurrent.TimeUnit

suspend fun DatabaseReference.awaitOrThrow(message: String) =
  try {
    // Any failure, including this 20-second timeout, is rethrown below with the caller's message
    // prefixed.
    withTimeout(TimeUnit.SECONDS.toMillis(20)) {
      suspendCancellableCoroutine<DataSnapshot> { continuation ->
        val listener = SuspendingValueListener(continuation)

        addListenerForSingleValueEvent(listener)

        // Detaches the listener when the coroutine is cancelled, for example by the timeout.
        continuation.invokeOnCancellation { removeEventListener(listener) }
      }
    }
  } catch (e: Exception) {
    throw FirebaseException("$message Cause: ${e.message}", e)
  }
