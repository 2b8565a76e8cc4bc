// Stand-in for danikula AndroidVideoCache (not served by any registry here): the listener type.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
