package account

import java.util.Date

/**
 * The body profile the calorie goal is computed from. [tempo] is the goal: 0-3 lose weight
 * (slowest to fastest), 4 keeps it, 5-6 gain.
 */
data class UserProfile(
    @JvmField val gender: String,
    @JvmField val birthDate: Date,
    @JvmField val currentWeight: Float,
    @JvmField val desiredWeight: Float,
    @JvmField val height: Float,
    @JvmField val activityLevel: Int,
    @JvmField val tempo: Int
) {
    fun isLosingWeight(): Boolean = tempo in 0..3
}
