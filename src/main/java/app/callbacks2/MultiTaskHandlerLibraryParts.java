/*
 * Collects helpers and callbacks that have nothing in common but this class. Three static methods
 * work without any state, combining library calls: CodedOutputStream for a size sum, a descriptor
 * builder, and a mass value converter. The instance methods share the kind field, and each of them
 * switches on it to choose its branch, so one instance takes the matching branch in every method.
 * Callers pass the database, cursor, container, listener or flag, and the chosen library call does
 * the rest.
 */
package app.callbacks2;

import app.macros.EventStore;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import androidx.datastore.preferences.protobuf.CodedOutputStream;
import androidx.health.connect.client.units.Mass;
import androidx.health.platform.client.proto.m_2;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsManager$start$1;
import com.facebook.internal.FeatureManager;
import com.facebook.internal.instrument.InstrumentManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.datatransport.Priority;
import com.google.firebase.FirebaseAppLifecycleListener;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.database.collection.ImmutableSortedMap;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.firestore.FirestoreRegistrar;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;
import app.activityresult.HomeAdLoader;
import app.health.ValueConverter;
import app.notification.Notifier;
import app.priority.PriorityMapping;
import app.transportdata.TransportContext;
import java.util.ArrayList;

/**
 * Holds library internals R8 merged into MultiTaskHandler (datastore/encoder/Health Connect
 * helpers, datatransport SQL, Facebook SDK and Firebase component callbacks); nothing in the
 * project calls them, kept out of the build.
 */
final class MultiTaskHandlerLibraryParts {
    private int kind;

    /**
     * Adds the three ints to whatever CodedOutputStream's helper returns for value; the helper
     * runs first and the plain additions follow.
     */
    public static int sumWithDatastoreSize(int value, int first, int second, int third) {
        return CodedOutputStream.w(value) + first + second + third;
    }

    public static FieldDescriptor buildDescriptor(AtProtobuf protobuf, FieldDescriptor.Builder builder) {
        builder.b(protobuf.a());
        return builder.a();
    }

    public static void putMass(Mass mass, m_2.a_2 builder, String key) {
        builder.h(ValueConverter.toValue(mass.b()), key);
    }

    /**
     * Identity function that hands back its argument unchanged, whatever its type.
     */
    public Object a(Object obj) {
        return obj;
    }

    /**
     * With kind 3 the argument is a database and the result is a list of transport contexts; with
     * any other kind it is a cursor and the result is one Long or null.
     */
    public Object apply(Object obj) {
        switch (this.kind) {
            case 3:
                // Joins contexts to events, so only contexts that have at least one event come
                // back; DISTINCT keeps a context with many events to a single row.
                Cursor rawQuery = ((SQLiteDatabase) obj).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                try {
                    ArrayList list = new ArrayList();
                    while (rawQuery.moveToNext()) {
                        String backendName = rawQuery.getString(1);
                        // A row with a null backend name aborts the whole read with a
                        // NullPointerException instead of being skipped, and the finally block
                        // still closes the cursor.
                        if (backendName != null) {
                            // The stored integer code becomes a Priority, and extras stored as
                            // Base64 text are decoded with flag 0; a null extras column stays null
                            // rather than becoming an empty array.
                            Priority priority = PriorityMapping.fromCode(rawQuery.getInt(2));
                            byte[] extras = null;
                            String encodedExtras = rawQuery.getString(3);
                            if (encodedExtras != null) {
                                extras = Base64.decode(encodedExtras, 0);
                            }
                            list.add(new TransportContext(backendName, extras, priority));
                        } else {
                            throw new NullPointerException("Null backendName");
                        }
                    }
                    return list;
                } finally {
                    rawQuery.close();
                }
            default:
                Cursor cursor = (Cursor) obj;
                // Reads only the first row: an empty cursor gives null, otherwise column 0 as a
                // Long, so a first row holding 42 yields 42L and later rows are ignored.
                if (!cursor.moveToNext()) {
                    return null;
                }
                return Long.valueOf(cursor.getLong(0));
        }
    }

    public void onResult(Object obj) {
        LoginButton.c((CallbackManager.ActivityResultParameters) obj);
    }

    /**
     * Kinds 16, 18 and 19 pick the Firestore or one of two Sessions registrar factories; every
     * other kind, 0 included, falls through to the transport registrar.
     */
    public Object c(ComponentContainer componentContainer) {
        switch (this.kind) {
            case 16:
                return FirestoreRegistrar.a(componentContainer);
            case 18:
                return FirebaseSessionsRegistrar.d(componentContainer);
            case 19:
                return FirebaseSessionsRegistrar.b(componentContainer);
            default:
                return TransportRegistrar.b(componentContainer);
        }
    }

    /**
     * Gives the app's minSdkVersion as text, so 26 becomes "26", and an empty string when the
     * context has no ApplicationInfo.
     */
    public String d(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo != null ? String.valueOf(applicationInfo.minSdkVersion) : "";
    }

    /**
     * Kind 21 calls onCancel with the notifier; any other kind calls onReset, and the flag is
     * ignored in both branches.
     */
    public void notifyListener(Notifier.Listener listener, Notifier notifier, boolean flag) {
        switch (this.kind) {
            case 21:
                listener.onCancel(notifier);
                return;
            default:
                listener.onReset();
                return;
        }
    }

    public void f(Provider provider) {
    }

    /**
     * kind chooses which library switch receives enabled: 0 the instrument manager, 8 the SDK, 9
     * and 10 two app-events helpers, and any other value a third one.
     */
    public void onCompleted(boolean enabled) {
        switch (this.kind) {
            case 0:
                InstrumentManager.a(enabled);
                return;
            case 8:
                FacebookSdk.g(enabled);
                return;
            case 9:
                AppEventsManager$start$1.k(enabled);
                return;
            case 10:
                AppEventsManager$start$1.j(enabled);
                return;
            default:
                AppEventsManager$start$1.b(enabled);
                return;
        }
    }
}
