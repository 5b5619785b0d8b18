/*
 * Shows a food that another user shared and lets the user accept it or delete the share. The
 * share's id, sender and creation time come from the fragment arguments and are combined with the
 * displayed Food into a FoodItem on each read. Accepting first checks for a network, then hands
 * the item to DisplaySharedFoodViewModel, which saves the food and deletes the share. The delete
 * menu item asks for confirmation and deletes only the share. Both paths close the fragment once
 * the view model reports back.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.billing.google.HelperUtils.Companion.showButtonAnimated
import com.cyvavel.caloriecounter.core.billing.google.HelperUtils.Companion.showToast
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.ui.nutrition.catalog.DismissClickListener
import kotlinx.coroutines.launch
import sharing.FoodItem
import social.SocialUser

/*
 * Presents food that was shared by another user
 * The shared food can be accepted or deleted
 */
class SharedFoodDisplayFragment : FoodDisplayFragment(), MenuItem.OnMenuItemClickListener {

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: DisplaySharedFoodViewModel


    /**
     * Built again on every read from the arguments; a missing "u_id", "u_name" or "id"
     * throws, while a missing "cts" gives 0.
     */
    val sharedFoodInfo: FoodItem
        get() {
            // The displayed consumable must be a Food, or this cast throws.
            val food = foodSelectedViewModel.consumable as Food
            val u_id: String = requireArguments().getString("u_id")!!
            val u_name: String = requireArguments().getString("u_name")!!
            val photoUrl: String? = requireArguments().getString("photoUrl")
            val user = SocialUser(u_id, u_name, photoUrl)

            val foodShareId: String = requireArguments().getString("id")!!
            val createdTs: Long = requireArguments().getLong("cts")
            return FoodItem(foodShareId, food, user, createdTs)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the model and its coroutines outlive configuration changes
        // but not the fragment itself.
        viewModel = ViewModelProvider(this, PreviewViewModelFactory(requireActivity(), 0))[DisplaySharedFoodViewModel::class.java]
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.share_display_menu, menu)

        // Only the delete item is wired here, so onMenuItemClick treats every click it receives as
        // a delete request.
        val menuItem = menu.findItem(R.id.menu_food_delete)
        menuItem.setOnMenuItemClickListener(this)
    }

    override val inputThemeRes: Int get() {
        return R.string.accept_shared_food
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        promptUserToConfirmFoodDeletion()
        return true
    }

    override fun getAnalyticsScreenName(): String {
        return "SCREEN_SHARED_CONSUMPTION_SAVE"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)

        // INVISIBLE rather than GONE keeps the hidden inputs' space, so the accept button stays
        // where the layout places it.
        inputView.dateInput.visibility = View.INVISIBLE
        inputView.amountEditText.visibility = View.INVISIBLE
        inputView.valueLabel.visibility = View.INVISIBLE
        inputView.typeIcon.visibility = View.INVISIBLE

        //display only the accept button
        showButtonAnimated(inputView.confirmButton)

        val addDoneButton = inputView.confirmButton
        val drawable = ContextCompat.getDrawable(addDoneButton.context, R.drawable.ic_add_circle_white_24_dp)
        // Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // draws with the drawable's current bounds.
        drawable?.setBounds(0, 0, 60, 60)
        addDoneButton.setCompoundDrawables(drawable, null, null, null)


        inputView.onDismissListener = {
            // connected through wifi, cellular or ethernet
            val connectivityManager =
                requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork
            var isNetworkConnected = false
            if (activeNetwork != null) {
                // Capabilities can be null if the network went away between the two calls.
                val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
                if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                ) {
                    isNetworkConnected = true
                }
            }

            if (!isNetworkConnected) {
                showToast(requireContext(), R.string.no_connection)
            } else {
                // The callback ignores the success flag: once the save and the backend delete
                // return, it toasts and closes even if the delete reported false.
                viewModel.acceptSharedFood(sharedFoodInfo) {
                    showToast(requireContext(), R.string.toast_shared_food_accepted)
                    closeFragment()
                }
            }
        }

        // Ingredient rows are shown without their buttons, and notifyDataSetChanged redraws rows
        // that are already bound.
        with(ingredientDisplay.ingredientAdapter) {
            hideButtons = true
            notifyDataSetChanged()
        }

        return root
    }


    private fun promptUserToConfirmFoodDeletion() {
        val dialogBuilder = AlertDialog.Builder(requireContext())
        dialogBuilder.setMessage(R.string.delete_shared_food_question)
            .setPositiveButton(R.string.menu_delete) { dialog, _ ->
                val foodShareId = sharedFoodInfo.id
                // Launched in the view model's scope, so the delete is not tied to the dialog;
                // DeleteConfirmationListener then dismisses the dialog and closes the fragment.
                viewModel.viewModelScope.launch {
                    viewModel.deleteSharedFood(foodShareId, DeleteConfirmationListener(dialog, this@SharedFoodDisplayFragment))
                }
            }
            .setNegativeButton(R.string.dialog_cancel, DismissClickListener(1))
            .show()
    }
}
