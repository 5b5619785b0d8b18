/*
 * Filters file names by kind: 0 delegates to InstrumentUtility.b with the directory, 1 accepts
 * names starting with "aqs.", and any other kind accepts "event" names not ending in "_".
 */
package app.callbacks2;

import com.facebook.internal.instrument.InstrumentUtility;
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.charset.Charset;

public final class PrefixFileFilter implements FilenameFilter {
    public final int kind;

    public PrefixFileFilter(int i) {
        this.kind = i;
    }

    @Override
    public final boolean accept(File file, String str) {
        switch (this.kind) {
            case 0:
                return InstrumentUtility.b(file, str);
            case 1:
                return str.startsWith("aqs.");
            default:
                Charset charset = CrashlyticsReportPersistence.e;
                // "event1" is accepted but "event1_" is rejected; EventPrefixFilter's default
                // branch accepts both.
                return str.startsWith("event") && !str.endsWith("_");
        }
    }
}
