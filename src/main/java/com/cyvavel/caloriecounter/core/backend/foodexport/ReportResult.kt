/*
 * Holds a report's file or an error message, both defaulting to null.
 */
package com.cyvavel.caloriecounter.core.backend.foodexport

data class ReportResult(
    val file: InMemoryFile? = null,
    val errorMessage: String? = null
)
