/*
 * Returns one shared PrefsStore per location, cached in the static CacheLocator.instances map
 * under the locator's path followed directly by its name. A lock-free lookup serves the common
 * case, and a second lookup under the lock on CacheLocator.class makes concurrent first callers
 * for a key get the same store.
 */
package com.braroza.io.media;

import android.content.Context;

import com.braroza.io.prefs.CacheLocator;
import com.braroza.io.prefs.PrefsStore;
import com.braroza.io.util.NullChecks;

import java.util.concurrent.ConcurrentHashMap;

public abstract class CacheFactory {

    public static final CacheFactoryCompanion Companion = new CacheFactoryCompanion();

    public static final PrefsStore build(Context context, String name) {
        NullChecks.checkNotNullParameter(context, "context");
        NullChecks.checkNotNullParameter(name, "name");
        CacheLocator locator = new CacheLocator(context, name);
        String key = locator.path + locator.name;
        ConcurrentHashMap<String, PrefsStore> instances = CacheLocator.instances;
        // one shared store per key, created under the class lock
        PrefsStore store = instances.get(key);
        if (store == null) {
            synchronized (CacheLocator.class) {
                // Re-read inside the lock, since another thread may have stored this key between
                // the first get and taking the lock.
                store = instances.get(key);
                if (store == null) {
                    store = new PrefsStore(locator.path, locator.name, null, 0);
                    instances.put(key, store);
                }
            }
        }
        return store;
    }
}
