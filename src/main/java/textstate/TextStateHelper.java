package textstate;

import uk.co.samuelwall.materialtaptargetprompt.extras.PromptText;

/** The served prompt's text layout (PromptText) under the name the tutorials use. */
public class TextStateHelper extends PromptText {
}
