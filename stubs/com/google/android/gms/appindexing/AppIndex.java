// Stand-in for Google Play services App Indexing (com.google.android.gms.appindexing, not served
// by any registry here): start and end report nothing anywhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndex {

    /**
     * The API to add to a GoogleApiClient.
     */
    public static final Object API = new Object();

    public static final IndexApi AppIndexApi = new IndexApi();

    public static class IndexApi {

        public void start(GoogleApiClient client, Action action) {
        }

        public void end(GoogleApiClient client, Action action) {
        }
    }
}
