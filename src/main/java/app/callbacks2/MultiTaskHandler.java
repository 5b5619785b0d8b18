/*
 * Logs a warning attributed to AccountLogoutButton when a completed Void task has failed, and
 * offers static helpers for hash steps and string building.
 */
package app.callbacks2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.cyvavel.caloriecounter.core.utils.logging.Logger;
import com.cyvavel.caloriecounter.ui.account.AccountLogoutButton;

import java.time.Instant;

public final class MultiTaskHandler implements OnCompleteListener<Void> {
    public final int kind;

    public MultiTaskHandler(int i) {
        this.kind = i;
    }

    /**
     * Integer.hashCode returns the value itself, so hashStep(5, 2, 31) is (5 + 2) * 31 = 217;
     * large results wrap on overflow.
     */
    public static int hashStep(int value, int previous, int multiplier) {
        return (Integer.hashCode(value) + previous) * multiplier;
    }

    /**
     * Same step using the Instant's hash; a null instant throws NullPointerException.
     */
    public static int instantHashStep(Instant instant, int previous, int multiplier) {
        return (instant.hashCode() + previous) * multiplier;
    }

    /**
     * Value first, appended last: concatInt(7, "n=") gives "n=7".
     */
    public static String concatInt(int value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String concatIntBetween(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concatFive(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth).toString();
    }

    @Override
    public void onComplete(Task<Void> task) {
        // reading the static field makes sure AccountLogoutButton is initialized
        int index = AccountLogoutButton.DEFAULT_INDEX;
        // Successful tasks are ignored; only failures are logged, with the task's exception
        // attached.
        if (!task.isSuccessful()) {
            // Always false here, since this branch runs only for a failed task, so the message
            // ends with "false".
            boolean successful = task.isSuccessful();
            Logger.warn(AccountLogoutButton.class, "Google logout status " + successful, task.getException());
        }
    }
}
