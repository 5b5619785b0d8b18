package com.cyvavel.caloriecounter.core.macronutrition.facts

// Maybe we should use long as the underlying type and multiply by 1000 to avoid any precision related errors
class Weight(val grams: Double) : Comparable<Weight> {

  companion object {
    val ZERO = Weight(grams = 0.0)
    val HUNDRED = Weight(grams = 100.0)
  }

  /**
   * Orders by grams alone, so weights sort from lightest to heaviest.
   */
  override fun compareTo(other: Weight) = grams.compareTo(other.grams)

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Requires the exact same class.
    if (javaClass != other?.javaClass) return false

    other as Weight

    if (grams != other.grams) return false

    return true
  }

  override fun hashCode(): Int {
    return grams.hashCode()
  }

  override fun toString(): String {
    return "Weight(${grams}g)"
  }
}
