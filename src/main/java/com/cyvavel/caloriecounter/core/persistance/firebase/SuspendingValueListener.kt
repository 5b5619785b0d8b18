/*
 * Bridges Firebase's callback listener to a coroutine: a data change resumes the waiting
 * continuation with the snapshot, while a cancelled read resumes it with a FirebaseException.
 */
package com.cyvavel.caloriecounter.core.persistance.firebase

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SuspendingValueListener(private val continuation: CancellableContinuation<DataSnapshot>) : ValueEventListener {

  override fun onCancelled(error: DatabaseError) {
    // The database error's code, message and details are folded into a single message string.
    continuation.resumeWithException(
      FirebaseException(
        "Firebase Database error code: ${error.code}, " +
            "message: ${error.message}, details: ${error.details}"
      )
    )
  }

  override fun onDataChange(snapshot: DataSnapshot) {
    continuation.resume(snapshot)
  }
}
