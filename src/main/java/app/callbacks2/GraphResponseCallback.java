/*
 * Routes a finished Graph API response to one static handler, chosen by kind, together with the
 * target object stored at construction.
 */
package app.callbacks2;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.instrument.ExceptionAnalyzer;
import com.facebook.internal.instrument.InstrumentData;
import com.facebook.internal.instrument.anrreport.ANRHandler;

import java.util.List;

public final class GraphResponseCallback implements GraphRequest.Callback {
    public final int kind;
    /**
     * Its type must suit kind: InstrumentData for 0, List for 1, GraphRequest.Callback otherwise;
     * a mismatch throws ClassCastException only when a response arrives, not at construction.
     */
    public final Object target;

    public GraphResponseCallback(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onCompleted(GraphResponse graphResponse) {
        switch (this.kind) {
            case 0:
                ExceptionAnalyzer.a((InstrumentData) this.target, graphResponse);
                return;
            case 1:
                ANRHandler.b((List) this.target, graphResponse);
                return;
            default:
                GraphRequest.a((GraphRequest.Callback) this.target, graphResponse);
                return;
        }
    }
}
