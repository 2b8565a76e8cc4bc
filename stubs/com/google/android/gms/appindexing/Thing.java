// Stand-in for Google Play services App Indexing (com.google.android.gms.appindexing, not served
// by any registry here): nothing is indexed, so a Thing keeps nothing.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

    public static class Builder {

        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
