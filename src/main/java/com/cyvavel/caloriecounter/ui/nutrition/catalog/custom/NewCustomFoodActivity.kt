/*
 * Hosts one fragment: a recipe editor when the isComposite extra is true, and a custom food editor
 * otherwise. A Food passed as "nutrition" can seed either editor. IntentLauncher builds the
 * matching intent.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.cyvavel.caloriecounter.LocalizedActivity
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.Food

class NewCustomFoodActivity : LocalizedActivity() {

    companion object {
        const val NONE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container)

        // Runs only on first creation; after recreation the fragment manager restores the existing
        // fragment itself.
        if (savedInstanceState == null) {
            // Extras must be present. IntentLauncher always sets isComposite, so intents built
            // there meet this rule.
            val extras = intent.extras!!
            val food = extras.getParcelable<Food>("nutrition")
            val extrasLast = intent.extras!!
            val isComposite = extrasLast.getBoolean("isComposite", false)
            val fragment: Fragment = if (isComposite) CompositeRecipeFragment() else CustomFoodFragment()
            // Without a food, the fragment gets no arguments at all.
            if (food != null) {
                val arguments = Bundle()
                arguments.putParcelable("nutrition", food)
                fragment.arguments = arguments
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
        }
    }

    object IntentLauncher {

        @JvmStatic
        fun start(
            activity: FragmentActivity,
            isRecipe: Boolean,
            food: Food?
        ) {
            val intent = Intent(activity, NewCustomFoodActivity::class.java)
                .putExtra("isComposite", isRecipe)
            if (food != null) {
                intent.putExtra("nutrition", food)
            }
            activity.startActivity(intent)
        }
    }
}
