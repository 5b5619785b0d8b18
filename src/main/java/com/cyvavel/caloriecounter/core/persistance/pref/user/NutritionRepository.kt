package com.cyvavel.caloriecounter.core.persistance.pref.user

import account.PremiumStatus
import app.firstload.TempoStepResolver
import app.profile.DateSource
import com.cyvavel.caloriecounter.core.persistance.sql.weight.PersistentWeightRepository
import com.google.common.base.Optional

/**
 * The profile editor of the app: the weight rules of [TempoStepResolver], and the goal (tempo)
 * can be changed too.
 */
class NutritionRepository private constructor(
    private val profileStore: PremiumStatus,
    private val resolver: TempoStepResolver
) : DateSource by resolver {

    constructor(profileStore: PremiumStatus, weightRepository: PersistentWeightRepository) :
        this(profileStore, TempoStepResolver(profileStore, weightRepository))

    /**
     * Stores the tempo. Weights at odds with it come back as a step: maintaining (4) sets the
     * desired weight to the current one; gaining (5, 6) or losing (0-3) with the desired weight on
     * the wrong side puts it 5 kg above or below the current one.
     */
    override fun changeTempo(index: Int): Optional<DateSource.WeightStep> {
        profileStore.setTempo(index)
        val profile = profileStore.profileData
        val current = profile.currentWeight
        return when {
            index == 4 && profile.desiredWeight != current -> resolver.newStep(current, current)
            (index == 5 || index == 6) && profile.desiredWeight <= current -> resolver.newStep(current, current + 5f)
            profile.isLosingWeight() && profile.desiredWeight >= current -> resolver.newStep(current, current - 5f)
            else -> Optional.absent()
        }
    }
}
