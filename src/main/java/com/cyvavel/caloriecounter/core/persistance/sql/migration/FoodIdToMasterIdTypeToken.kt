/*
 * Captures the generic type Map<String, MasterIdAndName48DTO> for Gson, which type erasure would
 * otherwise lose.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

import com.google.gson.reflect.TypeToken

class FoodIdToMasterIdTypeToken : TypeToken<Map<String, MasterIdAndName48DTO>>()
