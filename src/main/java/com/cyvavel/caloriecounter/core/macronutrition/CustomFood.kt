/*
 * A Food whose short constructor fixes count to 1, user to true and extraFlag to false, while the
 * long one passes every field through.
 */
package com.cyvavel.caloriecounter.core.macronutrition

import com.cyvavel.caloriecounter.core.macronutrition.facts.FoodFacts
import com.cyvavel.caloriecounter.core.utils.language.Language

class CustomFood : Food {
    constructor(
        id: String,
        masterId: String,
        language: Language,
        description: String?,
        name: FoodName,
        facts: FoodFacts,
        flag: Boolean,
    ) : super(id, masterId, language, description, 1, name, true, flag, false, facts)

    constructor(
        id: String,
        masterId: String,
        language: Language,
        description: String?,
        count: Int,
        name: FoodName,
        user: Boolean,
        flag: Boolean,
        extraFlag: Boolean,
        facts: FoodFacts,
    ) : super(id, masterId, language, description, count, name, user, flag, extraFlag, facts)

    /**
     * Rebuilds through the short constructor, so the copy has count 1, user true and extraFlag
     * false, takes description from remoteId and takes flag from isUpdated.
     */
    override fun copyWithFacts(newFoodFacts: FoodFacts) = CustomFood(
        id = id,
        masterId = masterId,
        language = language,
        description = remoteId,
        name = foodName,
        facts = newFoodFacts,
        flag = isUpdated,
    )
}
