/*
 * Draws a text string centred over a ProgressBar. The text, its size and its colour come from the
 * percentProgressBar styleable when the bar is built. Setters change them later and invalidate the
 * view so it redraws.
 */
package com.cyvavel.caloriecounter.ui.date.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.cyvavel.caloriecounter.R;

public class PercentProgressBar extends ProgressBar {

    public final Paint textPaint;
    public String text = "";
    public final Rect textBounds = new Rect();

    public int textSize;

    public PercentProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.percentProgressBar);

        // Attributes are read by index into the styleable: 2 is the text, 0 is the size (10 px by
        // default) and 1 is the colour (black by default); getString gives null if the text is
        // unset.
        text = attributes.getString(2);
        textSize = attributes.getDimensionPixelSize(0,10);
        textPaint = new Paint();

        textPaint.setTextSize(textSize);
        textPaint.setColor(attributes.getColor(1, Color.BLACK));

        attributes.recycle();

    }

    @Override
    public final synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null text, which is possible only from the constructor, draws just the bar.
        if(text == null) return;

        final String message = text;
        textPaint.getTextBounds(message,0,message.length(),textBounds);

        // The bounds are measured from the text origin and baseline, so subtracting their centre
        // puts the middle of the text at the middle of the view.
        int x = (getWidth() / 2) - textBounds.centerX();
        int y = (getHeight() / 2) - textBounds.centerY();

        canvas.drawText(text,x,y,textPaint);
    }

    @Override
    public synchronized void setProgress(int progress){
        // Every progress change is animated by forwarding to setProgress(int, boolean) with true.
        super.setProgress(progress,true);
    }

    public synchronized void setText(String text){
        // Null is ignored, so the previous text stays.
        if(text == null) return;
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color){
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(int size){
        textSize = size;
        textPaint.setTextSize(size);
        invalidate();
    }
}
