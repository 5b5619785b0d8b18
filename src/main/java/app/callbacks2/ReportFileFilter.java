/*
 * Accepts a file when InstrumentUtility.a approves it for kind 0, or when ErrorReportHandler.b
 * does for any other kind, passing both directory and name through.
 */
package app.callbacks2;

import com.facebook.internal.instrument.InstrumentUtility;
import com.facebook.internal.instrument.errorreport.ErrorReportHandler;

import java.io.File;
import java.io.FilenameFilter;

public final class ReportFileFilter implements FilenameFilter {
    public final int kind;

    public ReportFileFilter(int i) {
        this.kind = i;
    }

    @Override
    public final boolean accept(File file, String str) {
        switch (this.kind) {
            case 0:
                return InstrumentUtility.a(file, str);
            default:
                return ErrorReportHandler.b(file, str);
        }
    }
}
