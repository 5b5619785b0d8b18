package com.cyvavel.caloriecounter.ui.account

/**
 * Produces an action that displays the [AccountLoginFragment] content.
 */
class ShowContentAction(
    private val owner: AccountLoginFragment
) : Function0<Unit> {
    /**
     * Delegates to the owner, so this can be passed wherever a plain () -> Unit is expected.
     */
    override fun invoke() = owner.showContent()
}
