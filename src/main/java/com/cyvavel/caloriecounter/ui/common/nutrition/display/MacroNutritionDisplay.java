/*
 * Shows an energy value and three macronutrient amounts as animated TickerView text inside an
 * inflated constraint layout. The constructor wires the four tickers and reads the two unit
 * strings from XML attributes. It then shows zeros; showFacts later pushes the four values from a
 * MacroNutritionFacts through private setters that format each number with its unit. The unit
 * strings are saved into a Bundle that wraps the parent's saved state and are read back from it on
 * restore.
 */
package com.cyvavel.caloriecounter.ui.common.nutrition.display;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyvavel.caloriecounter.R;
import com.cyvavel.caloriecounter.core.macronutrition.facts.MacroNutritionFacts;
import com.robinhood.ticker.TickerView;

import java.util.Locale;

public class MacroNutritionDisplay extends ConstraintLayout {

    /**
     * Captured once at construction, so every later format call uses the default locale as it was
     * then.
     */
    public final Locale locale;
    public final TickerView energyView;
    public final TickerView carbohydratesView;
    public final TickerView proteinsView;
    public final TickerView fatsView;

    /**
     * Null when the layout omits the attribute, because TypedArray.getString returns null for a
     * missing value.
     */
    public String energyUnit;
    public String nutritionUnit;

    public MacroNutritionDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true the inflated children are added to this view and root is this
        // view itself, so the lookups below search those children.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_nutrition_display, this, true);
        locale = Locale.getDefault();
        // One interpolator instance is shared by all four tickers, so they animate with the same
        // curve.
        AnticipateOvershootInterpolator interpolator = new AnticipateOvershootInterpolator();

        energyView = root.findViewById(R.id.energy);
        energyView.setAnimationInterpolator(interpolator);
        // Only digits are in the character list, so only digits scroll when they change; other
        // characters, such as the unit text, switch without that animation.
        energyView.setCharacterLists("0123456789");

        carbohydratesView = root.findViewById(R.id.carbohydrates);
        carbohydratesView.setAnimationInterpolator(interpolator);
        carbohydratesView.setCharacterLists("0123456789");

        proteinsView = root.findViewById(R.id.proteins);
        proteinsView.setAnimationInterpolator(interpolator);
        proteinsView.setCharacterLists("0123456789");

        fatsView = root.findViewById(R.id.fats);
        fatsView.setAnimationInterpolator(interpolator);
        fatsView.setCharacterLists("0123456789");

        // The units must be read before the zero values below are set, or those first texts would
        // be formatted with null units.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MacroNutritionDisplay);
        energyUnit = typedArray.getString(R.styleable.MacroNutritionDisplay_energyUnit);
        nutritionUnit = typedArray.getString(R.styleable.MacroNutritionDisplay_nutritionUnit);
        typedArray.recycle();

        // Starts every ticker at zero, e.g. "0 g" when the unit is "g", so the view never shows
        // blank text before showFacts runs.
        setEnergy(0.0d);
        setCarbohydrates(0.0d);
        setProteins(0.0d);
        setFats(0.0d);
    }

    private void setCarbohydrates(double carbohydrates) {
        // "%.0f" drops the fraction and rounds half up, e.g. 12.5 becomes "13 g" and 12.4 becomes
        // "12 g".
        carbohydratesView.setText(String.format(locale, "%.0f %s", carbohydrates, nutritionUnit));
    }

    private void setEnergy(double energy) {
        energyView.setText(String.format(locale, "%.0f %s", energy, energyUnit));
    }

    private void setFats(double fats) {
        fatsView.setText(String.format(locale, "%.0f %s", fats, nutritionUnit));
    }

    private void setProteins(double proteins) {
        proteinsView.setText(String.format(locale, "%.0f %s", proteins, nutritionUnit));
    }

    public final void showFacts(com.cyvavel.caloriecounter.core.macronutrition.facts.MacroNutritionFacts macroNutritionFacts) {
        // Calories go to the energy ticker with energyUnit; the three macronutrients use the
        // shared nutritionUnit.
        setEnergy(macroNutritionFacts.getCalories());
        setCarbohydrates(macroNutritionFacts.getCarbs());
        setProteins(macroNutritionFacts.getProtein());
        setFats(macroNutritionFacts.getFat());
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle, as onSaveInstanceState builds, carries the units; any other state is
        // passed to the parent unchanged. Restored units apply from the next setter call; text
        // already shown is not reformatted.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            energyUnit = bundle.getString("energyUnit");
            nutritionUnit = bundle.getString("nutritionUnit");
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        // The parent's own state is nested under "superState"; these keys must match the ones read
        // in onRestoreInstanceState.
        bundle.putParcelable("superState", superState);
        bundle.putString("energyUnit", energyUnit);
        bundle.putString("nutritionUnit", nutritionUnit);
        return bundle;
    }
}
