/*
 * Unchecked exception for backend sync failures, with an optional cause.
 */
package com.cyvavel.caloriecounter.core.backend.sync

class BackendSyncException(message: String, cause: Exception? = null) : RuntimeException(message, cause)
