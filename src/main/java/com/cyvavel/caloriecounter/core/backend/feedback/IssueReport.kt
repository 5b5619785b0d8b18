/*
 * Holds the inputs for one issue report; createdAt and file must be non-null when it is sent.
 */
package com.cyvavel.caloriecounter.core.backend.feedback

import com.cyvavel.caloriecounter.core.utils.logging.LogEntry

import java.io.File
import java.util.Date

class IssueReport(
    val userId: String?,
    val nickname: String?,
    val createdAt: Date?,
    val message: String,
    val file: File?,
    val logs: List<LogEntry>,
)
