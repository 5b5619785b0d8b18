/*
 * Small static view helpers: converting dp to pixels, setting or clearing an image, and applying
 * the theme's selectable background.
 */
package com.cyvavel.caloriecounter.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public final class ViewUtils {

  public static int dpToPx(Context context, int dp) {
    float density = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5, giving 5
    // px.
    return (int) (dp * density + 0.5f);
  }

  public static void setImageOrClear(ImageView view, int identity) {
    // -1 marks no image and clears the view.
    if (identity == -1) {
      view.setImageDrawable(null);
    } else {
      Drawable drawable = ContextCompat.getDrawable(view.getContext(), identity);
      view.setImageDrawable(drawable);
    }
  }

  public static void setSelectableBackground(View view) {
    int[] attributes = new int[]{android.R.attr.selectableItemBackground};

    TypedArray a = view.getContext().obtainStyledAttributes(attributes);
    Drawable drawable = a.getDrawable(0);
    // The drawable is read before the TypedArray is recycled.
    a.recycle();

    view.setBackground(drawable);
    view.setClickable(true);
    // The view is made clickable and focusable along with the new background.
    view.setFocusable(true);
  }


}
