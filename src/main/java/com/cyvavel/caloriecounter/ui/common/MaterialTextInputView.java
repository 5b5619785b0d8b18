/*
 * A Material text field that builds its own TextInputEditText child, configures it from XML
 * attributes, and validates the entry against optional required, length, numeric range and emoji
 * rules. Attribute values flow through setters into fields; validate turns them into a single
 * error message, and validateOnFocusChange runs the same checks on focus changes through
 * FocusValidationListener. The edit text has one focus listener slot, shared by
 * FocusValidationListener, FocusClickListener and any listener given to setOnFocusChangeListener,
 * which the first two forward to. State is saved as a Bundle holding both the layout's and the
 * edit text's state.
 */
package com.cyvavel.caloriecounter.ui.common;

import app.common.CommonHelpers;
import com.google.android.material.textfield.TextInputEditText;
import com.cyvavel.caloriecounter.R;
import com.cyvavel.caloriecounter.core.utils.TimeAndRoundingUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;
import java.util.regex.Pattern;

public class MaterialTextInputView extends TextInputLayout {

    public static final int DEFAULT_VALUE = 0;

    public final TextInputEditText editText;

    /**
     * A non-null requiredErrorText also makes empty text an error; invalidErrorText is shown for
     * length and emoji failures.
     */
    public String requiredErrorText;
    public String invalidErrorText;
    /**
     * A null bound disables its check; the length bounds apply to the trimmed text, and the value
     * bounds apply to the text parsed as a number.
     */
    public Integer textMinLength;
    public Integer textMaxLength;
    public Integer minValue;
    public Integer maxValue;
    /**
     * Format strings that end in %d once their setters have run, filled in with the matching bound
     * by validate.
     */
    public String minValueText;
    public String maxValueText;
    public boolean forbidEmoji;
    public OnTextChangedListener onTextChangedListener;
    public TextChangedWatcher textWatcher;

    /**
     * Caller's focus listener, called first by FocusValidationListener and FocusClickListener.
     */
    public View.OnFocusChangeListener focusChangeListener;
    public final FocusValidationListener focusListener;

    public final Pattern emojiPattern = Pattern.compile("[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+");
    public final Locale locale = Locale.getDefault();

    
    public MaterialTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // The edit text is created in code rather than from XML, so every attribute below is
        // applied to it through setters.
        editText = new TextInputEditText(getContext(), null);
        editText.setId(View.generateViewId());
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        addView(editText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // This runs before focusListener exists; enabling errors detaches the edit text's focus
        // listener, and the constructor attaches FocusValidationListener at its end.
        setErrorEnabled(true);

                // Attributes are read into locals, and the TypedArray is recycled before any
                // setter runs.
                TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MaterialTextInputView);
        String tempText = typedArray.getString(R.styleable.MaterialTextInputView_android_text);
        String tempHint = typedArray.getString(R.styleable.MaterialTextInputView_android_hint);
        int tempInputType = typedArray.getInteger(R.styleable.MaterialTextInputView_android_inputType, EditorInfo.TYPE_NULL);
        int tempTintColor = typedArray.getColor(R.styleable.MaterialTextInputView_tintColor, Color.WHITE);
        int leftDrawableId = typedArray.getResourceId(R.styleable.MaterialTextInputView_leftDrawable, 0);
        // A resource id of 0 means the attribute is missing, so no drawable is loaded.
        Drawable leftDrawable = leftDrawableId == 0 ? null : CommonHelpers.loadDrawable(context, leftDrawableId);
        int rightDrawableId = typedArray.getResourceId(R.styleable.MaterialTextInputView_rightDrawable, 0);
        Drawable rightDrawable = rightDrawableId == 0 ? null : CommonHelpers.loadDrawable(context, rightDrawableId);
        boolean inputEnabled = typedArray.getBoolean(R.styleable.MaterialTextInputView_inputEnabled, true);
        boolean focusable = typedArray.getBoolean(R.styleable.MaterialTextInputView_android_focusable, true);
        String invalidErrorText = typedArray.getString(R.styleable.MaterialTextInputView_invalidErrorText);
        String requiredErrorText = typedArray.getString(R.styleable.MaterialTextInputView_requiredErrorText);
        Integer textMinLength = getOptionalIntAttribute(typedArray, R.styleable.MaterialTextInputView_textMinLength);
        Integer textMaxLength = getOptionalIntAttribute(typedArray, R.styleable.MaterialTextInputView_textMaxLength);
        Integer minValue = getOptionalIntAttribute(typedArray, R.styleable.MaterialTextInputView_minValue);
        Integer maxValue = getOptionalIntAttribute(typedArray, R.styleable.MaterialTextInputView_maxValue);
        String minValueText = typedArray.getString(R.styleable.MaterialTextInputView_minValueText);
        String maxValueText = typedArray.getString(R.styleable.MaterialTextInputView_maxValueText);
        boolean forbidEmoji = typedArray.getBoolean(R.styleable.MaterialTextInputView_forbidEmoji, false);
        int imeOptions = typedArray.getInteger(R.styleable.MaterialTextInputView_android_imeOptions, EditorInfo.IME_ACTION_NEXT);
        typedArray.recycle();

        // Drawables must be set before setTintColor, which tints only the drawables already on the
        // edit text.
        editText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);

        setTintColor(tempTintColor);
        setInputType(tempInputType);
        setHint(tempHint);
        setText(tempText);
        setInputEnabled(inputEnabled);
        setFocusable(focusable);
        // These two setters enable errors when given text, which clears the edit text's focus
        // listener, so focusListener has to be attached after them.
        setInvalidErrorText(invalidErrorText);
        setRequiredErrorText(requiredErrorText);
        setTextMinLength(textMinLength);
        setTextMaxLength(textMaxLength);
        setMinValue(minValue);
        setMaxValue(maxValue);
        setImeOptions(imeOptions);
        setMinValueText(minValueText);
        setMaxValueText(maxValueText);
        setForbidEmoji(forbidEmoji);

        focusListener = new FocusValidationListener(this);
        editText.setOnFocusChangeListener(focusListener);
    }
    
    /**
     * Uses -1 as the marker for a missing attribute, so an attribute set to -1 also reads as null;
     * e.g. an absent textMaxLength gives null and therefore no length limit.
     */
    public static Integer getOptionalIntAttribute(
        TypedArray typedArray,
        int index)
    {
        int value = typedArray.getInt(index, -1);
        return value != -1 ? value : null;
    }
    
    private void setImeOptions(int options) {
        editText.setImeOptions(options);
    }
    
    /**
     * Checks the raw text, so whitespace-only text is not empty here, unlike with getText.
     */
    public final boolean isTextEmpty() {
        return editText.getText().toString().isEmpty();
    }
    
    /**
     * Lengths count the UTF-16 chars of the trimmed text, and empty text passes, leaving emptiness
     * to the required check; with a minimum of 3, " ab " trims to 2 chars and fails.
     */
    public final boolean isTextLengthValid() {
        String text = getTrimmedTextOrNull();
        if (text == null) return true;

        if (textMinLength != null && text.length() < textMinLength) {
            return false;
        } else if (textMaxLength != null && text.length() > textMaxLength) {
            return false;
        }
        return true;
    }

    public final void showInvalidError() {
        super.setError(invalidErrorText);
    }

    /**
     * Clamps the parsed integer into the range, e.g. 250 with a max of 200 gives 200; both bounds
     * are unboxed, so they must be set whenever the text parses.
     */
    public Integer getCurrentValueWithinRangeAsInteger() {
        Integer current = getTextAsInteger();
        if (current == null) return null;
        if (current < minValue) current = minValue;
        if (current > maxValue) current = maxValue;
        return current;
    }
    
    public Integer getMaxValue() {
        return maxValue;
    }

    public Integer getMinValue() {
        return minValue;
    }

    /**
     * Never returns null: blank or missing text gives an empty string.
     */
    public String getText() {
        String text = getTrimmedTextOrNull();
        return text == null ? "" : text;
    }

    /**
     * Parses the trimmed text and returns null for blank or unparseable input such as "1,5", so
     * the range checks skip such text.
     */
    public Double getTextAsDouble() {
        String text = getTrimmedTextOrNull();
        
        if (text == null || text.isEmpty()) {
            return null;
        }
        
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works like getTextAsDouble but with Integer.parseInt, so "2.5" yields null.
     */
    public Integer getTextAsInteger() {
        String text = getTrimmedTextOrNull();

        if (text == null || text.isEmpty()) {
            return null;
        }

        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Whitespace-only text counts as absent and yields null.
     */
    public String getTrimmedTextOrNull() {
        Editable editable = editText.getText();
        
        if (editable == null) return null;
        else if (editable.toString().trim().isEmpty()) return null;
        
        return editable.toString().trim();
    }

    /**
     * Expects the Bundle built by onSaveInstanceState; any other state goes straight to the
     * superclass.
     */
    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("superState_mtiv"));
            editText.onRestoreInstanceState(bundle.getParcelable("superState_et"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        // Stores the layout's state and the edit text's state under separate keys, which
        // onRestoreInstanceState reads back.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState_mtiv", super.onSaveInstanceState());
        bundle.putParcelable("superState_et", editText.onSaveInstanceState());
        return bundle;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * editText is null if this runs before the field is assigned. Enabling errors removes the edit
     * text's focus listener and clears the error, while disabling them reattaches focusListener.
     */
    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);

        if (editText != null) {
            if (enabled) {
                editText.setOnFocusChangeListener(null);
                super.setError(null);
            } else {
                editText.setOnFocusChangeListener(focusListener);
            }
        }
    }

    /**
     * Applies only to the edit text, so the layout's own focusability stays unchanged.
     */
    @Override
    public void setFocusable(boolean focusable) {
        editText.setFocusable(focusable);
    }

    public void setForbidEmoji(boolean forbidEmoji) {
        this.forbidEmoji = forbidEmoji;
    }

    public void setInputEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }
    
    public void setInvalidErrorText(String text) {
        invalidErrorText = text;
        if (text != null) setErrorEnabled(true);
    }
    
    public void setMaxValue(Integer max) {
        maxValue = max;
    }

    /**
     * Appends " %d" so that validate can insert the bound: "Max" with maxValue 500 shows "Max
     * 500", and null shows just "500".
     */
    public void setMaxValueText(String text) {
        maxValueText = text == null ? "%d" : text + " %d";
    }

    public void setMinValue(Integer min) {
        minValue = min;
    }

    public void setMinValueText(String text) {
        minValueText = text == null ? "%d" : text + " %d";
    }

    /**
     * Formats with the default locale, so the digits follow that locale's conventions.
     */
    public void setNumberAsText(Integer value) {
        if (value == null) {
            editText.setText(null);
        } else {
            editText.setText(String.format(Locale.getDefault(), "%d", value));
        }
    }

    public void setNumberAsText(Double value) {
        if (value == null) {
            editText.setText(null);
        } else {
            // E.g. if rounding gives 250.0, toString gives "250.0" and the split keeps "250"; a
            // value such as 2.5 is shown as it is.
            double rounded = TimeAndRoundingUtils.INSTANCE.roundToSignificant(value);
            String text = Double.valueOf(rounded).toString();
            if (rounded % 1.0 != 0.0) {
                editText.setText(text);
            } else {
                // Whole numbers are shown without the fractional part
                editText.setText(text.split("[.,]")[0]);
            }
        }
    }

    /**
     * Puts a FocusClickListener on the edit text in place of FocusValidationListener, so the tap
     * that first focuses the field also counts as a click; null removes the focus listener
     * entirely.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        if (listener == null) {
            editText.setOnFocusChangeListener(null);
        } else {
            editText.setOnFocusChangeListener(new FocusClickListener(this, listener));
        }
        editText.setOnClickListener(listener);
    }
    
    /**
     * The listener is installed directly only when the edit text has no focus listener; otherwise
     * the FocusValidationListener or FocusClickListener already there forwards to it.
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        focusChangeListener = listener;
        if (editText.getOnFocusChangeListener() == null) {
            editText.setOnFocusChangeListener(focusChangeListener);
        }
    }

    /**
     * The watcher is created once and added only when going from no listener to one, so replacing
     * a listener does not register it twice; null removes it.
     */
    public void setOnTextChangedListener(OnTextChangedListener listener) {
        if (textWatcher == null) textWatcher = new TextChangedWatcher(this);

        if (listener == null) {
            editText.removeTextChangedListener(textWatcher);
        } else {
            if (onTextChangedListener == null) editText.addTextChangedListener(textWatcher);
        }
        
        onTextChangedListener = listener;
    }

    public void setRequiredErrorText(String text) {
        requiredErrorText = text;
        if (text != null) setErrorEnabled(true);
    }

    public void setText(String text) {
        editText.setText(text);
    }
    
    public void setText(int resId) {
        setText(getContext().getResources().getString(resId));
    }

    public void setTextMaxLength(Integer maxLength) {
        this.textMaxLength = maxLength;
    }

    public void setTextMinLength(Integer minLength) {
        this.textMinLength = minLength;
    }
    
    /**
     * -1 equals Color.WHITE, the constructor's default, so that default leaves the drawables
     * untinted; SRC_IN paints each drawable in the given color while keeping its alpha.
     */
    public void setTintColor(int color) {
        if (color == -1) return;
        for (Drawable drawable : editText.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }
    
    // Clears the error for valid input; otherwise clears it while focused and validates once focus is lost.
    public static void validateOnFocusChange(
        MaterialTextInputView view,
        boolean hasFocus) 
    {
        // The caller's listener runs before validation, whatever the outcome.
        if (view.focusChangeListener != null) {
            view.focusChangeListener.onFocusChange(view, hasFocus);
        }
        
        // Mirrors validate, except that the range checks run only for the listed input types; e.g.
        // text "5" with a minValue of 10 fails the min check.
        if (!view.isTextLengthValid()
            || (view.requiredErrorText != null && view.getText().isEmpty())
            || (   (   8194 == view.editText.getInputType() // Decimal
                    || 2    == view.editText.getInputType() // Number
                    || 8192 == view.editText.getInputType()
                    || 4096 == view.editText.getInputType()
                    || 0    == view.editText.getInputType())
                && (   (   view.getTextAsDouble() != null
                        && view.minValue != null
                        && !(view.minValue <= view.getTextAsDouble()))
                    || (   view.getTextAsDouble() != null
                        && view.maxValue != null
                        && !(view.maxValue >= view.getTextAsDouble())))
               )
            || (   view.forbidEmoji
                && view.emojiPattern.matcher(view.getText()).find())

           ) 
        {
            // While the field is focused any error is cleared so the user can type; once focus is
            // lost, validate picks and shows the message.
            if (hasFocus) {
                view.setError(null);
            } else {
                view.validate();
            }
        } else {
            view.setError(null);
        }
    }

    /**
     * Returns true only if every check passes; empty text passes the length and range checks
     * because the trimmed text and parsed value are null. Messages follow a fixed priority:
     * required, min value, max value, then length and emoji, which both use invalidErrorText. E.g.
     * empty required text shows requiredErrorText even if other checks also fail.
     */
    public final boolean validate() {
        boolean isRequiredFilled = requiredErrorText == null || !this.getText().isEmpty();
        boolean isTextFilled = isTextLengthValid();
        boolean isMinValueSuccess = (  this.getTextAsDouble() == null
                                    || minValue == null
                                    || minValue <= this.getTextAsDouble());
        
        boolean isMaxValueSuccess = (  this.getTextAsDouble() == null
                                    || maxValue == null
                                    || maxValue >= this.getTextAsDouble());
        boolean isEmojiSatisfied = (!forbidEmoji || !emojiPattern.matcher(this.getText()).find());

        if (!isRequiredFilled) {
            super.setError(requiredErrorText);
        } else if (!isMinValueSuccess) {
            super.setError(String.format(locale, minValueText, minValue));
        } else if (!isMaxValueSuccess) {
            super.setError(String.format(locale, maxValueText, maxValue));
        } else if (!isTextFilled) {
            super.setError(invalidErrorText);
        } else if (!isEmojiSatisfied) {
            super.setError(invalidErrorText);
        }

        boolean success = isRequiredFilled
                        && isTextFilled
                        && isMinValueSuccess
                        && isMaxValueSuccess
                        && isEmojiSatisfied;

        // On failure, the error set above stays in place; on success, it is cleared.
        if (success) super.setError(null);

        return success;
    }

    /**
     * Called by TextChangedWatcher after each text change.
     */
    public interface OnTextChangedListener {
        void onTextChanged(MaterialTextInputView view);
    }
}
