/*
 * Immutable value holder for a food's identity, language and sync flags, readable only through
 * Java-style getters and creatable only inside this module. equals, hashCode and toString all
 * cover the same seven fields, so two instances with matching fields are interchangeable as map or
 * set keys.
 */
package com.cyvavel.caloriecounter.core.macronutrition

import com.cyvavel.caloriecounter.core.utils.language.Language

class FoodMetaInfo internal constructor(
        private val id: String,
        private val masterId: String,
        private val language: Language,
        private val isFavorite: Boolean,
        private val isUpdated: Boolean,
        private val remoteId: String?,
        private val isDeleted: Boolean
) {

    fun getId(): String {
        return id
    }

    fun getMasterId(): String {
        return masterId
    }

    fun getLanguage(): Language {
        return language
    }

    fun isFavorite(): Boolean {
        return isFavorite
    }

    fun isUpdated(): Boolean {
        return isUpdated
    }

    fun getRemoteId(): String? {
        return remoteId
    }

    fun isDeleted(): Boolean {
        return isDeleted
    }

    /**
     * Compares field by field; remoteId uses null-aware !=, so two null remoteIds count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FoodMetaInfo) return false

        if (id != other.id) return false
        if (masterId != other.masterId) return false
        if (language != other.language) return false
        if (isFavorite != other.isFavorite) return false
        if (isUpdated != other.isUpdated) return false
        if (remoteId != other.remoteId) return false
        if (isDeleted != other.isDeleted) return false

        return true
    }

    /**
     * Uses the 31-multiplier scheme over exactly the fields equals checks, so equal instances
     * always get equal hashes; a null remoteId contributes 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + masterId.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + isFavorite.hashCode()
        result = 31 * result + isUpdated.hashCode()
        result = 31 * result + (remoteId?.hashCode() ?: 0)
        result = 31 * result + isDeleted.hashCode()
        return result
    }

    override fun toString(): String {
        return "FoodMetaInfo(id=$id, masterId=$masterId, language=$language, isFavorite=$isFavorite, isUpdated=$isUpdated, remoteId=$remoteId, isDeleted=$isDeleted)"
    }
}
