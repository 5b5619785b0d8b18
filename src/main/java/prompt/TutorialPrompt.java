package prompt;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import app.shape.TutorialBuilder;
import uk.co.samuelwall.materialtaptargetprompt.ActivityResourceFinder;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.SupportFragmentResourceFinder;

/**
 * The project's names for the served tap-target tutorial overlay (MaterialTapTargetPrompt): the
 * builders and the state listener the tutorials use. The prompt itself is MaterialTapTargetPrompt.
 */
public final class TutorialPrompt {
    private TutorialPrompt() {
    }

    /** A prompt over an activity's views, or over a fragment's. */
    public static class ActivityTutorialBuilder extends TutorialBuilder {
        public ActivityTutorialBuilder(Activity activity) {
            super(new ActivityResourceFinder(activity));
        }

        public ActivityTutorialBuilder(Fragment fragment) {
            super(new SupportFragmentResourceFinder(fragment));
        }
    }

    /** A prompt over a fragment's views. */
    public static class Builder extends TutorialBuilder {
        public Builder(Fragment fragment) {
            super(new SupportFragmentResourceFinder(fragment));
        }
    }

    /** Told each prompt state (MaterialTapTargetPrompt.STATE_*). */
    public interface StateListener extends MaterialTapTargetPrompt.PromptStateChangeListener {
        void onStateChanged(int state);

        @Override
        default void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
            onStateChanged(state);
        }
    }
}
