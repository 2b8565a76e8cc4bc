// Stand-in for danikula AndroidVideoCache (not served by any registry here): no local proxy and no
// disk cache. The player is given the original URL, nothing is ever cached, so no CacheListener
// is ever called.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    private HttpProxyCacheServer() {
    }

    /**
     * Returns the URL itself: without a proxy the player streams from the source.
     */
    public String getProxyUrl(String url) {
        return url;
    }

    public boolean isCached(String url) {
        return false;
    }

    /**
     * Nothing is cached here, so there is no progress to report to the listener.
     */
    public void registerCacheListener(CacheListener cacheListener, String url) {
    }

    /**
     * Nothing is registered here, so there is nothing to remove.
     */
    public void unregisterCacheListener(CacheListener cacheListener) {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        /**
         * Limits of a cache that is not kept here; accepted and ignored.
         */
        public Builder maxCacheSize(long maxSize) {
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
