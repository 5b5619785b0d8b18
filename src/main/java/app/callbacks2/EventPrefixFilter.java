/*
 * Filters file names by prefix, with kind choosing the rule: 0 delegates to InstrumentUtility.c
 * with the directory, 1 accepts names starting with ".ae", and any other kind accepts names
 * starting with "event".
 */
package app.callbacks2;

import com.facebook.internal.instrument.InstrumentUtility;
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.charset.Charset;

public final class EventPrefixFilter implements FilenameFilter {
    public final int kind;

    public EventPrefixFilter(int i) {
        this.kind = i;
    }

    @Override
    public final boolean accept(File file, String str) {
        switch (this.kind) {
            case 0:
                return InstrumentUtility.c(file, str);
            case 1:
                // Case-sensitive: ".ae1" passes, ".AE1" does not.
                return str.startsWith(".ae");
            default:
                Charset charset = CrashlyticsReportPersistence.e;
                // Unlike PrefixFileFilter's default branch, names ending in "_" are accepted too.
                return str.startsWith("event");
        }
    }
}
