/*
 * Bundles many unrelated single-method callbacks into one class, where the final kind field, fixed
 * at construction, picks the branch that c and onCompleted run. apply, d, notifyListener, get and
 * then behave the same for every instance. The static helpers do small integer arithmetic and
 * string building and share no state with instances.
 */
package app.callbacks;

import app.macros.EventStore;

import android.content.Context;
import android.database.Cursor;

import androidx.health.platform.client.proto.CodedOutputStream;

import app.callbacks3.DiscountCodeCopyListener;
import app.lifecycle.DiscountImageClickListener;
import app.notification.Notifier;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsManager$start$1;
import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.facebook.internal.FeatureManager;
import com.facebook.internal.instrument.InstrumentManager;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.recaptcha.internal.zzhh;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.database.DatabaseRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;

import java.util.ArrayList;

public final class ConfigDispatcher implements DiscountCodeCopyListener.Callback, FeatureManager.Callback, DiscountImageClickListener.Supplier, EventStore.Function, com.google.common.base.f_2, LibraryVersionComponent.VersionExtractor, ComponentFactory, Continuation, Notifier.Notification, TextInputLayout.e_2 {
    /**
     * Values 21 and 23 select branches in c, and 1 and 10 through 15 in onCompleted; any other
     * value falls to each switch's default branch instead of failing.
     */
    public final int kind;

    public ConfigDispatcher(int i) {
        this.kind = i;
    }

    /**
     * Adds the two ints to zzhh.zzy(value); the sum wraps silently on int overflow.
     */
    public static int sumWithEncodedSize(int value, int first, int second) {
        return zzhh.zzy(value) + first + second;
    }

    /**
     * Multiplies before dividing, so less is lost to truncation: scaleAndOffset(7, 3, 2, 1) is 21
     * / 2 + 1 = 11. A zero denominator throws ArithmeticException, and value * numerator can
     * overflow before the division.
     */
    public static int scaleAndOffset(int value, int numerator, int denominator, int offset) {
        return value * numerator / denominator + offset;
    }

    /**
     * Offset counts back from the end: with five elements, offset 1 returns index 4 and offset 2
     * returns index 3; offset 0 or above the size throws IndexOutOfBoundsException.
     */
    public static Object getFromEnd(int offset, ArrayList list) {
        return list.get(list.size() - offset);
    }

    /**
     * concatWithInts("v", 3, 4, ".") gives "v3.4"; a null prefix throws NullPointerException from
     * the StringBuilder constructor.
     */
    public static String concatWithInts(String prefix, int first, int second, String separator) {
        return new StringBuilder(prefix).append(first).append(separator).append(second).toString();
    }

    public static String concat(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    /**
     * Appends to the caller's builder, which keeps the added text after the call; the returned
     * string is a snapshot.
     */
    public static String appendAndBuild(StringBuilder builder, String str, char c) {
        builder.append(str);
        builder.append(c);
        return builder.toString();
    }

    public static StringBuilder builderOf(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth);
    }

    /**
     * Divides first, so the remainder is dropped: divideMultiplyAdd(7, 2, 3, 1) is 3 * 3 + 1 = 10,
     * where scaleAndOffset gives 11 for the same numbers.
     */
    public static int divideMultiplyAdd(int value, int divisor, int factor, int offset) {
        return value / divisor * factor + offset;
    }

    public static int sumWithHealthProtoSize(int value, int first, int second, int third) {
        return CodedOutputStream.w(value) + first + second + third;
    }

    /**
     * computeUInt32SizeNoTag is the varint length of value, 1 to 5 bytes, with negatives counted
     * as 5; for 300 it is 2, so sumWithUInt32Size(300, 1, 1, 1) returns 5.
     */
    public static int sumWithUInt32Size(int value, int first, int second, int third) {
        return com.google.protobuf.CodedOutputStream.computeUInt32SizeNoTag(value) + first + second + third;
    }

    /**
     * Casts to Cursor, so other inputs throw ClassCastException; the boxed Boolean is true for one
     * or more rows, and the cursor is neither moved nor closed.
     */
    @Override
    public Object apply(Object obj) {
        return ((Cursor) obj).getCount() > 0;
    }

    @Override
    public Object c(ComponentContainer componentContainer) {
        switch (this.kind) {
            case 21:
                return DatabaseRegistrar.a(componentContainer);
            case 23:
                return FirebaseSessionsRegistrar.f(componentContainer);
            default:
                return FirebaseSessionsRegistrar.c(componentContainer);
        }
    }

    /**
     * Checks features in a fixed order and returns the first match, so a device reporting both
     * television and automotive yields "tv"; the empty string means none of the four matched.
     */
    @Override
    public String d(Context context) {
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
            return "tv";
        }
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
            return "watch";
        }
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
            return "auto";
        }
        return context.getPackageManager().hasSystemFeature("android.hardware.type.embedded") ? "embedded" : "";
    }

    /**
     * Calls only onStart; TaskDispatcher's version calls onEnd instead.
     */
    @Override
    public void notifyListener(Notifier.Listener listener, Notifier notifier, boolean flag) {
        listener.onStart(notifier);
    }

    /**
     * Every call throws IllegalStateException, so nothing may rely on this supplier for a value.
     */
    @Override
    public Object get() {
        throw new IllegalStateException();
    }

    @Override
    public void onCompleted(boolean enabled) {
        switch (this.kind) {
            case 1:
                InstrumentManager.b(enabled);
                return;
            case 10:
                FacebookSdk.b(enabled);
                return;
            case 11:
                FacebookSdk.c(enabled);
                return;
            case 12:
                AppEventsManager$start$1.i(enabled);
                return;
            case 13:
                AppEventsManager$start$1.h(enabled);
                return;
            case 14:
                AppEventsManager$start$1.g(enabled);
                return;
            case 15:
                AppEventsManager$start$1.e(enabled);
                return;
            default:
                ActivityLifecycleTracker.d(enabled);
                return;
        }
    }

    /**
     * Returns the boxed Integer 403 whatever the task's outcome; the result is never read, so a
     * failed task raises nothing here.
     */
    @Override
    public Object then(Task task) {
        return 403;
    }
}
