/*
 * Gathers tutorial prompt options in public fields, and create() passes each one that is set to
 * the matching MaterialTapTargetPrompt.Builder setter before the base builder makes the prompt.
 * Several fields feed the same setter, and a fixed order of checks decides which one wins. A null
 * reference or a zero float counts as unset, so fields must be written before create() is called.
 */
package app.shape;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.ResourceFinder;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptFocal;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptText;

/**
 * The served MaterialTapTargetPrompt builder under the project's name. The tutorials write its
 * options as fields (the form R8 left them in); create() and show() hand every field that was set
 * to the library's own setters before the prompt is built.
 */
public class TutorialBuilder extends MaterialTapTargetPrompt.Builder {
    public final ResourceFinder resourceFinder;

    public CharSequence text, secondaryText, body;
    public float circleRadius, focalRadius, focalPadding, textWidth, maxTextWidth, textSize;
    public PromptText textStateHelper;
    public Drawable icon;
    public View target;
    public boolean targetSet;
    public PromptBackground background;
    public PromptFocal focal, shadow;
    public Interpolator interpolator;
    public MaterialTapTargetPrompt.PromptStateChangeListener finishListener, stateListener, listener;

    public TutorialBuilder(ResourceFinder resourceFinder) {
        super(resourceFinder, 0);
        this.resourceFinder = resourceFinder;
    }

    /**
     * Takes a string resource id and hands it straight to setPrimaryText.
     */
    public void setTitle(int textRes) {
        setPrimaryText(textRes);
    }

    @Override
    public MaterialTapTargetPrompt create() {
        // The first non-null of text, secondaryText and body wins; with only body set, body
        // becomes the secondary text.
        CharSequence secondary = text != null ? text : secondaryText != null ? secondaryText : body;
        if (secondary != null) setSecondaryText(secondary);
        // Both radius fields call setFocalRadius, so when both are nonzero the later focalRadius
        // call replaces circleRadius.
        if (circleRadius != 0f) setFocalRadius(circleRadius);
        if (focalRadius != 0f) setFocalRadius(focalRadius);
        if (focalPadding != 0f) setFocalPadding(focalPadding);
        // The first nonzero of textWidth, maxTextWidth and textSize becomes the max text width;
        // since zero means unset, an explicit zero width is never passed.
        float width = textWidth != 0f ? textWidth : maxTextWidth != 0f ? maxTextWidth : textSize;
        if (width != 0f) setMaxTextWidth(width);
        if (textStateHelper != null) setPromptText(textStateHelper);
        if (icon != null) setIconDrawable(icon);
        // A non-null target is applied only when targetSet is also true.
        if (targetSet && target != null) setTarget(target);
        if (background != null) setPromptBackground(background);
        // focal is used when set, otherwise shadow.
        PromptFocal promptFocal = focal != null ? focal : shadow;
        if (promptFocal != null) setPromptFocal(promptFocal);
        if (interpolator != null) setAnimationInterpolator(interpolator);
        // Only one listener is registered, in the order finishListener, stateListener, listener;
        // the others are dropped.
        MaterialTapTargetPrompt.PromptStateChangeListener stateChange =
                finishListener != null ? finishListener : stateListener != null ? stateListener : listener;
        if (stateChange != null) setPromptStateChangeListener(stateChange);
        return super.create();
    }
}
