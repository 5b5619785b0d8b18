/*
 * Clears the owning fragment's dataRemoveDialogShown flag when invoked.
 */
package com.cyvavel.caloriecounter.ui.account

class ResetDataRemovalFlagAction(
        private val owner: AccountLoginFragment) : Function0<Unit> {

    override fun invoke() {
        owner.dataRemoveDialogShown = false
    }
}
