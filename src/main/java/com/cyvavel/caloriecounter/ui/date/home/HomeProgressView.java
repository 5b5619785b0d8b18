/*
 * Shows calorie and macronutrient progress on a card, with a number ticker and a percent bar for
 * each nutrient and text views for the remaining, goal and eaten amounts. The constructor inflates
 * the layout into this card, looks up each child view once and keeps them in public final fields
 * for callers to update. It also gives the tickers one shared interpolator and resolves two
 * colours. formatProgressText builds a localized eaten-of-goal string, and the two listener
 * setters attach click handlers to child views by id.
 */
package com.cyvavel.caloriecounter.ui.date.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyvavel.caloriecounter.R;
import com.robinhood.ticker.TickerView;

import java.util.Locale;

import app.util.AppUtils;
import androidx.core.content.ContextCompat;

public class HomeProgressView extends CardView {

    public final PercentProgressBar calorieBar;
    public final PercentProgressBar proteinBar,carbBar;
    public final TextView remainingText,goalText,eatenText;
    /** The fat bar and the "remaining" / "over" label beside the remaining calories. */
    public final PercentProgressBar fatBar;
    public final TextView remainingLabel;


    public final TickerView calorieTicker,proteinTicker,carbTicker,fatTicker ;

    /**
     * Colour ints resolved once in the constructor from the warn and nutrient colour resources.
     */
    public final int overGoalColor,underGoalColor;

    /**
     * Format string read once from resources and filled in by formatProgressText.
     */
    public final String progressFormat;

    public HomeProgressView(Context context, AttributeSet attrs) {
        super(context,attrs);

        // With attachToRoot true, the layout's children are added to this card and the returned
        // view is this card, so the lookups below find them.
        View view = LayoutInflater.from(context).inflate(R.layout.home_progress_view,this,true);
        progressFormat = context.getResources().getString(R.string.format_eaten_of_goal);

        // One interpolator instance is shared by all four tickers.
        AnticipateOvershootInterpolator interpolator = new AnticipateOvershootInterpolator();

        calorieTicker = view.findViewById(R.id.calorie_ticker);
        calorieTicker.setAnimationInterpolator(interpolator);
        // A digit-only character list lets the ticker animate each digit by scrolling through 0 to
        // 9.
        calorieTicker.setCharacterLists("0123456789");

        proteinTicker = view.findViewById(R.id.protein_ticker);
        proteinTicker.setAnimationInterpolator(interpolator);
        proteinTicker.setCharacterLists("0123456789");

        carbTicker = view.findViewById(R.id.carb_ticker);
        carbTicker.setAnimationInterpolator(interpolator);
        carbTicker.setCharacterLists("0123456789");

        fatTicker = view.findViewById(R.id.fat_ticker);
        fatTicker.setAnimationInterpolator(interpolator);
        // The fat ticker takes its character list from a string resource instead of plain digits.
        fatTicker.setCharacterLists(context.getResources().getString(R.string.fat_ticker_chars));

        overGoalColor = ContextCompat.getColor(context,R.color.warn);
        underGoalColor = ContextCompat.getColor(context,R.color.nutrient);

        remainingText = view.findViewById(R.id.text_remaining);
        goalText = view.findViewById(R.id.text_goal);
        eatenText = view.findViewById(R.id.text_eaten);

        calorieBar = view.findViewById(R.id.calorie_progress_bar);
        proteinBar = view.findViewById(R.id.protein_progress_bar);
        carbBar =  view.findViewById(R.id.carb_progress_bar);
        fatBar = view.findViewById(R.id.fat_progress_bar);
        remainingLabel = view.findViewById(R.id.text_remaining_label);

    }

    /**
     * Both values are rounded with AppUtils.roundToInt and passed to the format in order, eaten
     * first and goal second, using the default locale.
     */
    public final String formatProgressText(double eaten, double goal){
        return String.format(Locale.getDefault(),progressFormat, AppUtils.roundToInt(eaten),AppUtils.roundToInt(goal));
    }

    /**
     * The same listener goes on the button and on its label, so tapping either one has the same
     * effect.
     */
    public void setOnDetailsClickListener(OnClickListener clickListener){
        findViewById(R.id.details_button).setOnClickListener(clickListener);
        findViewById(R.id.label_details).setOnClickListener(clickListener);
    }

    public void setOnGoalClickListener(OnClickListener clickListener){
        findViewById(R.id.goal_container).setOnClickListener(clickListener);
    }

}
