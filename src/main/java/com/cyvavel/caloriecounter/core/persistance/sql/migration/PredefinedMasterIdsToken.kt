/*
 * Captures the generic Map<String, MasterIdAndName48DTO> type for Gson deserialization.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

import com.google.gson.reflect.TypeToken

class PredefinedMasterIdsToken : TypeToken<Map<String, MasterIdAndName48DTO>> ()
