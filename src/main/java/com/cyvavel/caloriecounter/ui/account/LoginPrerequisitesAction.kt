package com.cyvavel.caloriecounter.ui.account

import android.content.DialogInterface
import com.cyvavel.caloriecounter.core.backend.social.BackendSocialUserSearchApi
import com.cyvavel.caloriecounter.core.utils.TutorialPreferences

/**
 * Produces an action that eventually invokes the [action].
 * The action handles the prerequisites (clearing residual data
 * and asking for the user's consent) before the login flow starts.
 */
class LoginPrerequisitesAction(
    private val owner: AccountLoginFragment,
    private val action: () -> Unit) : Function0<Unit> {

    override fun invoke() {
        val repository = owner.accountLoginViewModel.repository
        // Local foods, consumptions and their deletion records, weight history, purchases, water
        // intake and cached users are wiped before login, so no residual data remains.
        repository.foodRepository.deleteAll()
        repository.database.clearTable("foods_deleted")
        repository.consumptionRepository.deleteAll()
        repository.database.clearTable("consumptions_deleted")
        repository.database.clearTable("weight_history")
        repository.database.clearTable("purchases")
        repository.database.clearTable("water_intake")
        (repository.userSearch as BackendSocialUserSearchApi).cache!!.databaseProvider.database.delete("cached_users", null, null)

        // The user has to consent before the login flow starts
        val context = owner.requireContext()
        val prefs = TutorialPreferences.getPreferences(context)

        // With consent already stored the action runs at once; otherwise it runs only when the
        // dialog's OK is pressed.
        if (prefs.getBoolean("hasUserConsented", false)) {
            action()
        } else {
            val dialog = InfoDialogFragment()
            dialog.okListener = DialogInterface.OnClickListener { consent, _ ->
                // The consent is stored, so later logins skip the dialog.
                prefs.edit().putBoolean("hasUserConsented", true).apply()
                consent.dismiss()
                action()
            }
            dialog.show(owner.parentFragmentManager)
        }
    }
}
