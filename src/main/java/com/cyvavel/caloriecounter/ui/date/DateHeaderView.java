/*
 * Header bar that shows one date between previous and next buttons. An integer style attribute
 * picks the date labeler: 1 gives SimpleDateLabeler, any other value RelativeDateFormatter. The
 * labeler's period() sets how far each button moves and its formatDate produces the label. Every
 * change goes through setAndDisplay, which stores displayDate and rewrites the label, and only
 * then are listeners notified. A button click calls its own previous or next listener first and
 * the general date-change listener second; resetToToday and showDate call only the general one.
 */
package com.cyvavel.caloriecounter.ui.date;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyvavel.caloriecounter.CalorieApplication;
import com.cyvavel.caloriecounter.R;

import androidx.core.content.ContextCompat;
import app.init.RelativeDateFormatter;
import app.format.DateLabeler;
import labels.SimpleDateLabeler;
import util.either.DateSelectionTracker;
import app.util.AppUtils;

import org.joda.time.DateTime;

public class DateHeaderView extends ConstraintLayout {

    public final TextView dateText;
    /**
     * Chosen once in the constructor; it decides both the step size of the buttons and the label
     * text.
     */
    public final DateLabeler offsetProvider;
    /**
     * General listener, called after every date change made through this view.
     */
    public DateChangeListener dateChangeListener;
    public DateChangeListener nextDateListener;
    public DateChangeListener previousDateListener;

    /**
     * Set by the constructor through setAndDisplay, so the button handlers always have a date to
     * step from.
     */
    public DateTime displayDate;
    public final AppUtils lock = new AppUtils(5);

    public DateHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DateHeaderView);
        // Reads attribute index 0 of the styleable with a default of 0, so a layout that omits it
        // gets RelativeDateFormatter.
        int formatType = typedArray.getInt(0, 0);
        typedArray.recycle();

        View root = LayoutInflater.from(context).inflate(R.layout.layout_date_header_view, this, true);
        root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        dateText = root.findViewById(R.id.date_text);
        offsetProvider = formatType == 1 ? new SimpleDateLabeler() : new RelativeDateFormatter(getContext());

        // The click handlers hand this view to the static step methods, which read and update its
        // fields.
        root.findViewById(R.id.date_previous).setOnClickListener(v -> goToPreviousDay(this));
        root.findViewById(R.id.date_next).setOnClickListener(v -> goToNextDay(this));

        // In the layout editor the header shows the current time and does not touch the
        // application instance.
        if (isInEditMode()) {
            DateTime now = new DateTime();
            setAndDisplay(now);
            DateChangeListener listener = dateChangeListener;
            if (listener != null) {
                listener.onDateSelected(now);
            }
        } else {
            CalorieApplication.getInstance(context).getDateSelectionTracker().getClass();
            // Outside the editor the header starts at the date DateSelectionTracker.currentDate()
            // returns.
            DateTime selectedDate = DateSelectionTracker.currentDate();
            setAndDisplay(selectedDate);

            DateChangeListener listener = dateChangeListener;
            if (listener != null) {
                listener.onDateSelected(selectedDate);
            }
        }
    }

    public static void goToPreviousDay(DateHeaderView dateHeaderView) {
        // Steps back one period from the shown date, e.g. with a one-day period a header showing
        // the 10th moves to the 9th.
        DateTime newDate = dateHeaderView.displayDate.minus(dateHeaderView.offsetProvider.period());
        // The label and displayDate are updated before any listener runs, so listeners that call
        // getDisplayDate see the new date.
        dateHeaderView.setAndDisplay(newDate);

        DateChangeListener previousListener = dateHeaderView.previousDateListener;
        if (previousListener != null) {
            previousListener.onDateSelected(newDate);
        }

        DateChangeListener listener = dateHeaderView.dateChangeListener;
        if (listener != null) {
            listener.onDateSelected(newDate);
        }
    }

    public static void goToNextDay(DateHeaderView dateHeaderView) {
        // Same as the previous-day step but adds the period, e.g. the 10th becomes the 11th with a
        // one-day period.
        DateTime newDate = dateHeaderView.displayDate.plus(dateHeaderView.offsetProvider.period());
        dateHeaderView.setAndDisplay(newDate);

        DateChangeListener nextListener = dateHeaderView.nextDateListener;
        if (nextListener != null) {
            nextListener.onDateSelected(newDate);
        }

        DateChangeListener listener = dateHeaderView.dateChangeListener;
        if (listener != null) {
            listener.onDateSelected(newDate);
        }
    }

    private void setAndDisplay(DateTime dateTime) {
        // The only place displayDate and the label change; the Joda DateTime is converted to
        // java.util.Date for the labeler.
        displayDate = dateTime;
        dateText.setText(offsetProvider.formatDate(dateTime.toDate()));
    }

    public DateTime getDisplayDate() {
        return displayDate;
    }

    public final DateTime resetToToday() {
        lock.getClass();
        // Uses the current instant, time of day included, not midnight.
        DateTime today = new DateTime();
        setAndDisplay(today);

        DateChangeListener listener = dateChangeListener;
        if (listener != null) {
            listener.onDateSelected(today);
        }
        // Returns the same instant the listener received, so a caller can act on exactly that
        // date.
        return today;
    }

    /** Shows the given day, as the calendar picker chose it, and notifies the general listener. */
    public final void showDate(DateTime date) {
        setAndDisplay(date);
        if (dateChangeListener != null) {
            dateChangeListener.onDateSelected(date);
        }
    }

    public void setOnDateChangeListener(DateChangeListener listener) {
        dateChangeListener = listener;
    }

    /**
     * Called only from the next button, before the general listener.
     */
    public void setOnNextDateClickListener(DateChangeListener listener) {
        nextDateListener = listener;
    }

    /**
     * Called only from the previous button, before the general listener.
     */
    public void setOnPreviousDateClickListener(DateChangeListener listener) {
        previousDateListener = listener;
    }

    public interface DateChangeListener {
        void onDateSelected(DateTime date);
    }
}
