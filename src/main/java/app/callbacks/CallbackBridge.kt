/*
 * When the input held in parameter changes, its in-range integer value becomes the maximum of each
 * input in callback, and each of those inputs is then revalidated if it has child views.
 */
package app.callbacks

import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView

/**
 * Used like closure, for capturing external parameters.
 */
class CallbackBridge(
    val parameter: Any?,
    val callback: Any?
) : MaterialTextInputView.OnTextChangedListener {

    override fun onTextChanged(view: MaterialTextInputView) {
        val textInput = parameter as MaterialTextInputView
        @Suppress("UNCHECKED_CAST")
        val inputsSkipChanges = callback as Array<MaterialTextInputView>
        val desiredCalories = textInput.currentValueWithinRangeAsInteger

        // On a null value no maximum is changed and nothing is validated.
        if (desiredCalories != null) {
            for (input in inputsSkipChanges) {
                input.setMaxValue(desiredCalories)

                if (input.childCount != 0) {
                    input.validate()
                }
            }
        }
    }

}
