/*
 * Picks a nutrition screen from the extras of the launching intent and shows it. The same extras
 * bundle is passed on to the chosen fragment.
 */
package com.cyvavel.caloriecounter.ui.catalog.nutrition;

import android.os.Bundle;
import android.support.v4.b.j;
import android.support.v7.app.e;

import com.cyvavel.caloriecounter.R;
import com.cyvavel.caloriecounter.core.errors.UnknownRouteException;
import com.cyvavel.caloriecounter.ui.common.ActivitySetup;

public class FoodCategoryActivity extends e implements ContentSwitcher {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivitySetup.setUp(this);
        d().a().a(true);

        Bundle buildParams = getIntent().getExtras();
        // The nutrition key wins when both keys are present. When neither key is present, the
        // route is rejected with UnknownRouteException.
        if(buildParams.containsKey("nutrition")) {
            NutritionFragment fragment = new NutritionFragment();
            fragment.e(buildParams);
            showFragment(fragment);
        } else if(buildParams.containsKey("category_food_type")) {
            j screen;
            // A category_food_type of 20 selects the special category screen, and any other value
            // selects the generic one.
            if(buildParams.getInt("category_food_type") == 20) {
                screen = new SpecialCategoryFragment();
            } else {
                screen = new GenericCategoryFragment();
            }
            screen.e(buildParams);
            showFragment(screen);
        } else {
            throw new UnknownRouteException("Trying to rout to a unknown nutrition category view!\\n"
                    + "Please check what data is passed in to the router.");
        }
    }

    @Override
    public final void showFragment(j fragment) {
        b_()
                .a()
                .a(fragment)
                .b();
    }
}
