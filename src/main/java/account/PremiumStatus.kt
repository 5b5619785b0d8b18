package account

/**
 * The stored body profile and the premium flag.
 */
interface PremiumStatus {
    val profileData: UserProfile

    val premiumValue: Boolean

    fun setPremium(premiumValue: Boolean)

    fun setCurrentWeight(weight: Float)

    fun setDesiredWeight(weight: Float)

    fun setTempo(tempo: Int)
}
