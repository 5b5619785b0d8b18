/*
 * Card that shows a water amount in a ticker with a singular or plural label, a tip card for the
 * day, and links to tip details and to the drink-size settings screen. The constructor inflates
 * the layout, registers this view as the WaterContainerView's change listener and picks the tip
 * from the hash of the start of today. setWaterAmount updates the ticker and the label, and
 * setOnWaterIntakeChangeListener stores a WaterIntakeListener in intakeListener.
 */
package com.cyvavel.caloriecounter.ui.date.home.waterview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.robinhood.ticker.TickerView;

import java.util.Locale;

import org.joda.time.DateTime;

import com.cyvavel.caloriecounter.R;
import com.cyvavel.caloriecounter.ui.date.home.drill.DrillClickListener;
import waterintake.WaterIntake;
import com.cyvavel.caloriecounter.ui.date.home.watersettings.WaterSettingsActivity;
import android.content.Intent;

/**
 * Used to display drinks consumed on a particular date
 */

public class HomeWaterContainerView extends CardView implements
        WaterContainerView.WaterChangedListener {

    /**
     * Callback used to notify when the water intake has changed
     */
    public interface WaterIntakeListener {

        /**
         * @param waterIntake The new water intake on date
         */
        void onWaterChanged(WaterIntake waterIntake);
    }

    public static final int DEFAULT_INTAKE = 0;

    public final TextView waterLabel;

    public final WaterContainerView waterContainer;
    public final TickerView waterTicker;

    /**
     * Captured once at construction, so later changes to the default locale do not affect
     * setWaterAmount.
     */
    public final Locale locale = Locale.getDefault();

    public WaterIntakeListener intakeListener;

    public HomeWaterContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.view_home_water_container, this, true);

        waterContainer = view.findViewById(R.id.water_container);
        // This view receives the container's water-changed callbacks.
        waterContainer.setOnWaterChangedListener(this);

        AnticipateOvershootInterpolator interpolator = new AnticipateOvershootInterpolator();

        waterTicker = view.findViewById(R.id.water_ticker);
        waterTicker.setAnimationInterpolator(interpolator);
        waterTicker.setCharacterLists("0123456789");

        waterLabel = view.findViewById(R.id.water_label);

        DateTime todayTime = new DateTime();

        Context c = getContext();

        String[] cards = c.getResources().getStringArray(R.array.water_cards);

        // Array containing title and summary for card
        String[] cardDetails;

        String[] cardDetails2 = c.getResources().getStringArray(R.array.water_card_details);

        // Pick the card of the day from the date's hash
        int index = Math.abs(todayTime.withTimeAtStartOfDay().hashCode()) % cards.length;

        // Math.abs(Integer.MIN_VALUE) is still negative, so the modulo can be negative, and that
        // case falls back to index 0.
        index = index < 0 ? 0 : index;

        // water_card_details needs an entry at every index of water_cards, or this throws
        // ArrayIndexOutOfBoundsException.
        cardDetails = new String[]{cards[index], cardDetails2[index]};

        ((TextView) view.findViewById(R.id.water_card_title)).setText(cardDetails[0]);
        // The details listener gets the selected title and summary pair along with this view.
        view.findViewById(R.id.water_learn_more).setOnClickListener(
                new DrillClickListener(2, this, cardDetails)
        );

        // Starts WaterSettingsActivity from this view's context each time the link is tapped.
        view.findViewById(R.id.water_change_preference).setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), WaterSettingsActivity.class)));


    }

    /**
     * Shown with two decimals, so 1.5 becomes "1.50"; only exactly 1 uses quantity 1, and any
     * other value, such as 0 or 1.5, asks for quantity 1234, which selects the locale's form for
     * that count.
     */
    public final void setWaterAmount(double water) {
        waterTicker.setText(String.format(locale, "%.2f", water));
        String key = water == 1 ? getResources().getQuantityString(R.plurals.water_plural, 1) : getResources().getQuantityString(R.plurals.water_plural, 1234);
        waterLabel.setText(key);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setOnWaterIntakeChangeListener(WaterIntakeListener listener) {
        intakeListener = listener;
    }


}
