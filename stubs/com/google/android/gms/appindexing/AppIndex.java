// Stand-in for Google Play services' App Indexing: keeps the started actions and sends nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class AppIndex {

    public static final Api<Void> API = new Api<Void>("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    public static class AppIndexApi {

        private final List<Action> started = new ArrayList<Action>();

        public synchronized void start(GoogleApiClient client, Action action) {
            started.add(action);
        }

        public synchronized void end(GoogleApiClient client, Action action) {
            started.remove(action);
        }
    }
}
