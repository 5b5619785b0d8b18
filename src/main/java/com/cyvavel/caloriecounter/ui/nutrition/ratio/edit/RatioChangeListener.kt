/*
 * Forwards a user drag on any bar to updateRatios, always sending all four current values read
 * from the fragment's bars, not only the value of the bar that moved.
 */
package com.cyvavel.caloriecounter.ui.nutrition.ratio.edit

/**
 * Listener that handles SeekBar progress change.
 */
class RatioChangeListener(val fragment: MacroNutritionRatioEditFragment) : StyledSeekBar.ProgressChangeListener {
    override fun onRatioChanged() {
        val calories = fragment.calories.progress
        val carbohydrates = fragment.carbohydrates.progress
        val proteins = fragment.proteins.progress
        val fats = fragment.fats.progress
        fragment.viewModel.updateRatios(calories, carbohydrates, proteins, fats)
    }
}
