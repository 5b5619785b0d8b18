/*
 * Groups unrelated single-method callbacks in one class, where the final kind field picks the
 * branch in apply, c, d and onCompleted; the other callbacks act the same for every instance.
 * apply turns a Crashlytics report or a messaging event into bytes, d reads target SDK or
 * installer information from a Context, and the static helpers build strings and sums without
 * touching instance state.
 */
package app.callbacks;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.fragment.app.Fragment;

import app.lifecycle.DiscountImageClickListener;
import app.notification.Notifier;
import app.transport.ScheduleCallback;
import app.transport.Transformer;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsManager$start$1;
import com.facebook.internal.FeatureManager;
import com.facebook.internal.instrument.InstrumentManager;
import com.google.android.gms.internal.play_billing.zzck;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.firebase.encoders.proto.ProtobufEncoder;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.ProtoEncoderDoNotUse;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;
import com.cyvavel.caloriecounter.ui.barcode.create.NewBarcodeFoodActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

public final class TaskDispatcher implements FeatureManager.Callback, Transformer, DiscountImageClickListener.Mapper, FacebookSdk.GraphRequestCreator, LibraryVersionComponent.VersionExtractor, ComponentRegistrarProcessor, Deferred.DeferredHandler, ScheduleCallback, ComponentFactory, Continuation, com.google.android.material.tabs.d_2.b_2, Notifier.Notification {
    /**
     * Read by apply (21), c (22, 25), d (16) and onCompleted (1, 8 to 12); any other value takes
     * each switch's default branch.
     */
    public final int kind;

    public TaskDispatcher(int i) {
        this.kind = i;
    }

    /**
     * Fixes kind at 19, which matches no case label, so every switched method runs its default
     * branch.
     */
    public TaskDispatcher(CrashlyticsRemoteConfigListener crashlyticsRemoteConfigListener) {
        this.kind = 19;
    }

    /**
     * Adds the two ints to zzck.zzw(value); int overflow wraps silently.
     */
    public static int sumWithBillingSize(int value, int first, int second) {
        return zzck.zzw(value) + first + second;
    }

    /**
     * The value comes first but is appended last: concatLong(5, "id=") gives "id=5".
     */
    public static String concatLong(long value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    /**
     * The fragment is appended through its toString, or as "null" when it is null.
     */
    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return new StringBuilder(prefix).append(fragment).append(suffix).toString();
    }

    /**
     * The cast selects append(Object), which copies the builder's current text; the given builder
     * is left unchanged.
     */
    public static String concatBuilder(String prefix, StringBuilder builder) {
        return new StringBuilder(prefix).append((Object) builder).toString();
    }

    public static StringBuilder builderWithInt(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static StringBuilder builderOf(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    /**
     * Returns the registrar's list as given, with no filtering.
     */
    @Override
    public List a(ComponentRegistrar componentRegistrar) {
        return componentRegistrar.getComponents();
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 21:
                // getClass throws NullPointerException early if the static sender field is null;
                // the report is then turned into a string by CrashlyticsReportJsonTransform and
                // encoded as UTF-8 bytes.
                DataTransportCrashlyticsReportSender.b.getClass();
                return CrashlyticsReportJsonTransform.a.b((CrashlyticsReport) obj).getBytes(Charset.forName("UTF-8"));
            default:
                MessagingClientEventExtension messagingClientEventExtension = (MessagingClientEventExtension) obj;
                // These getClass calls make a null event or encoder fail with NullPointerException
                // before any encoding starts.
                messagingClientEventExtension.getClass();
                ProtobufEncoder protobufEncoder = ProtoEncoderDoNotUse.a;
                protobufEncoder.getClass();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // An IOException from the encoder is dropped, so the caller gets whatever bytes
                // were written before it, possibly an empty array.
                try {
                    protobufEncoder.a(messagingClientEventExtension, byteArrayOutputStream);
                } catch (IOException unused) {
                }
                return byteArrayOutputStream.toByteArray();
        }
    }

    @Override
    public void b(TabLayout.g_2 tab, int position) {
        // Passes the tab and its position unchanged to NewBarcodeFoodActivity.
        NewBarcodeFoodActivity.configureTab(tab, position);
    }

    @Override
    public Object c(ComponentContainer componentContainer) {
        // Kinds other than 22 and 25 all build through FirebaseSessionsRegistrar.a.
        switch (this.kind) {
            case 22:
                return FirebaseInstallationsRegistrar.a(componentContainer);
            case 25:
                return FirebaseSessionsRegistrar.e(componentContainer);
            default:
                return FirebaseSessionsRegistrar.a(componentContainer);
        }
    }

    @Override
    public GraphRequest createPostRequest(AccessToken accessToken, String str, JSONObject jSONObject, GraphRequest.Callback callback) {
        return FacebookSdk.e(accessToken, str, jSONObject, callback);
    }

    @Override
    public String d(Context context) {
        switch (this.kind) {
            case 16:
                // Returns the target SDK level as a decimal string, so 33 becomes "33", or the
                // empty string when the Context has no ApplicationInfo.
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
            default:
                // The installer name is null when it is not known; that case yields the empty
                // string without calling FirebaseCommonRegistrar.a.
                String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                return installerPackageName != null ? FirebaseCommonRegistrar.a(installerPackageName) : "";
        }
    }

    @Override
    public void notifyListener(Notifier.Listener listener, Notifier notifier, boolean flag) {
        // Calls only onEnd, the counterpart of ConfigDispatcher's onStart call.
        listener.onEnd(notifier);
    }

    /**
     * Casts the provided instance to FirebaseRemoteConfigInterop, so another type throws
     * ClassCastException before a() runs; the message is logged only after a() returns.
     */
    @Override
    public void f(Provider provider) {
        ((FirebaseRemoteConfigInterop) provider.get()).a();
        Logger.b.b("Registering RemoteConfig Rollouts subscriber", (Throwable) null);
    }

    /**
     * The exception is neither logged nor rethrown.
     */
    @Override
    public void onScheduled(Exception exc) {
    }

    @Override
    public void onCompleted(boolean enabled) {
        // kind 1 goes to InstrumentManager.c, 8 and 9 to FacebookSdk, 10 to 12 to
        // AppEventsManager$start$1, and any other kind to AppEventsManager$start$1.a; enabled is
        // passed unchanged.
        switch (this.kind) {
            case 1:
                InstrumentManager.c(enabled);
                return;
            case 8:
                FacebookSdk.f(enabled);
                return;
            case 9:
                FacebookSdk.h(enabled);
                return;
            case 10:
                AppEventsManager$start$1.c(enabled);
                return;
            case 11:
                AppEventsManager$start$1.d(enabled);
                return;
            case 12:
                AppEventsManager$start$1.f(enabled);
                return;
            default:
                AppEventsManager$start$1.a(enabled);
                return;
        }
    }

    @Override
    public Object then(Task task) {
        // Returns the boxed Integer -1 for any task, without reading its result or exception.
        return -1;
    }
}
