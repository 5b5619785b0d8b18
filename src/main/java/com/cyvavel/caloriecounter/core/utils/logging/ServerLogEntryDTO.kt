/*
 * Holds one log string, serialized by Gson under the JSON key "log".
 */
package com.cyvavel.caloriecounter.core.utils.logging

import com.google.gson.annotations.SerializedName

internal data class ServerLogEntryDTO(@SerializedName("log") val log: String) {}
