/*
 * A ConstraintLayout created from XML that inflates billing_set_features into itself with
 * attachToRoot true, so the layout's views become its direct children.
 */
package com.cyvavel.caloriecounter.ui.billing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyvavel.caloriecounter.R;

public class BillingFeatureSetView extends ConstraintLayout {

    public BillingFeatureSetView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.billing_set_features, this, true);
    }
}
