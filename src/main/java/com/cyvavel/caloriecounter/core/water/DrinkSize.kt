package com.cyvavel.caloriecounter.core.water

import kotlin.math.abs

/**
 * The drink one tap on the water card stands for, with its volume in liters.
 */
enum class DrinkSize(private val liters: Double) {
    WATER_GLASS(0.2),
    GLASS(0.25),
    BOTTLE(0.5);

    fun volume(): Double = liters

    /**
     * Liters drunk in [count] drinks of this size; 4 glasses give 1.0.
     */
    fun toAmount(count: Int): Double = liters * count

    /**
     * How many drinks of [other] one drink of this size is worth; a glass is worth 0.5 bottles.
     */
    fun ratioTo(other: DrinkSize): Double = liters / other.liters

    companion object {
        /**
         * The size whose volume is nearest to [volume], so stored or synced doubles map back even
         * when they are not bit-exact.
         */
        @JvmStatic
        fun fromVolume(volume: Double): DrinkSize = entries.minBy { abs(it.liters - volume) }
    }
}
