/*
 * One View.OnClickListener class serves several screens. The constructor pairs an untyped target
 * with an integer kind, and onClick switches on kind, casts target to the type that kind expects
 * and runs that screen's action. Kinds 0 and 1 drive the barcode-food pager and its category
 * picker, 2, 4 and 6 open activities, 3 resets a search field, and the else branch shows the
 * calorie-ratio explanation dialog. A target that does not match its kind fails with a
 * ClassCastException at click time, and a null target fails with a NullPointerException from !!.
 */
package com.cyvavel.caloriecounter.ui.barcode.create

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.account.AccountActivity
import com.cyvavel.caloriecounter.ui.billing.BillingActivity
import com.cyvavel.caloriecounter.ui.common.showKeyboard
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryAdapter
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryFragment
import com.cyvavel.caloriecounter.ui.date.home.HomeFragment
import com.cyvavel.caloriecounter.ui.date.home.calorieratio.HomeCalorieRatioView
import com.cyvavel.caloriecounter.ui.nutrition.catalog.DismissClickListener
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodCatalogActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share.InteractiveSearchView
import com.cyvavel.caloriecounter.ui.social.SharedWithMeActionPromptView

// Shared click listener; kind selects which handler runs for the given target. (Kind 5, a search
// view internal that nothing builds, is kept in DispatchingClickListenerLibraryParts.)
class DispatchingClickListener(val target: Any?, val kind: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // The cast is to a nullable type, so a null target passes the cast and then throws at
            // !! rather than at the cast.
            0 -> (target as NewBarcodeFoodActivity?)!!.nextPage()
            1 -> (target as NewBarcodeFoodCategoryFragment?)!!.showCategoryPicker()
            2 -> (target as HomeFragment?)!!.drawerView.openActivity(BillingActivity::class.java)
            3 -> {
                val searchTextView = (target as InteractiveSearchView?)!!.editText
                // The text is cleared before the keyboard comes up, so the user starts typing into
                // an empty field.
                searchTextView.text = null
                searchTextView.showKeyboard()
            }
            4 -> {
                val context = (target as SharedWithMeActionPromptView?)!!.context
                context.startActivity(Intent(context, AccountActivity::class.java))
            }
            6 -> {
                // The context comes through the adapter's host, which must be a
                // ConsumptionDiaryFragment; requireContext throws if that fragment is no longer
                // attached.
                val adapter = target as ConsumptionDiaryAdapter?
                val context = (adapter!!.host as ConsumptionDiaryFragment).requireContext()
                val intent = Intent(context, FoodCatalogActivity::class.java)
                intent.putExtra("for_recipe", false)
                context.startActivity(intent)
            }
            else -> {
                // Every kind outside 0 to 4 and 6 lands here, so target must then be a
                // HomeCalorieRatioView.
                val calorieRatioView = target as HomeCalorieRatioView?
                AlertDialog.Builder(calorieRatioView!!.context)
                    .setTitle(R.string.calorie_ratio_info)
                    .setMessage(R.string.calorie_ratio_explained)
                    .setPositiveButton(R.string.ok, DismissClickListener(2))
                    .create()
                    .show()
            }
        }
    }
}
