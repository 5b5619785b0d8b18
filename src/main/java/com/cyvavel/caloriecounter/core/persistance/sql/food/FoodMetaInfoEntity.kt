/*
 * Holds a food's descriptive row: id and master id, language, integer type and origin codes, name,
 * composite and favorite flags, an optional remote id, and updated and deleted flags.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.food

data class FoodMetaInfoEntity(val id: String,
                              val masterId: String,
                              val language: String,
                              val foodType: Int,
                              val name: String,
                              val origin: Int,
                              val isComposite: Boolean,
                              val isFavorite: Boolean,
                              val remoteId: String?,
                              val isUpdated: Boolean,
                              val deleted: Boolean)
