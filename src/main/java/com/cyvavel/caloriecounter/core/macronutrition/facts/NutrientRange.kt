package com.cyvavel.caloriecounter.core.macronutrition.facts

import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException

/**
 * A range of a macro nutrient amount.
 * Either boundary may be missing (only a maximum or only a minimum), but not both.
 */
open class NutrientRange(val min: Int?, val max: Int?) {

  /**
   * Both checks run before the object is usable, so every instance has at least one boundary and
   * never has min above max.
   */
  init {
    if (min != null && max != null && min > max) {
      throw ProgrammerMistakeException("Cannot construct a range with invalid boundaries, min: $min max: $max")
    }

    if (min == null && max == null) {
      throw ProgrammerMistakeException("The Range is not designed to have both min amd max as null")
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is NutrientRange) return false
    if (min != other.min) return false
    if (max != other.max) return false

    return true
  }

  override fun hashCode(): Int {
    // A missing boundary hashes as 0, so (null, 5) and (0, 5) share a hash but are not equal.
    var result = min ?: 0
    result =
      31 * result + (max ?: 0)
    return result
  }

  override fun toString(): String =
    when {
      min == null -> "< $max"
      max == null -> "> $min"
      // Both boundaries are non-null here, so a range like (5, 5) prints as "5".
      min == max -> min.toString()
      else -> "$min - $max"
    }
}
