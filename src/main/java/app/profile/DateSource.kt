package app.profile

import account.UserProfile
import com.google.common.base.Optional

/**
 * Edits the body profile. A change that would leave the weights at odds with the goal (tempo)
 * comes back as a [WeightStep] that sets both weights to agreeing values when applied.
 */
interface DateSource {
    fun getProfile(): UserProfile

    fun changeTempo(index: Int): Optional<WeightStep>

    fun changeCurrentWeight(weight: Float): Optional<WeightStep>

    fun changeDesiredWeight(weight: Float): Optional<WeightStep>

    /** A changed height, already stored; it never puts the weights at odds with the goal. */
    fun checkHeight(height: Float): Optional<WeightStep>

    interface WeightStep {
        /** Stores the weights and returns the preference entries written. */
        fun apply(): List<PreferenceEntry>
    }

    class PreferenceEntry(val key: String, val value: Any)
}
