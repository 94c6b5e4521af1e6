package com.braroza.io.prefs;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Where a named store lives: the app's cache folder, ending in a separator, and the store's name.
 */
public final class CacheLocator {

    /**
     * The stores that CacheFactory has built, by path + name.
     */
    public static final ConcurrentHashMap<String, PrefsStore> instances = new ConcurrentHashMap<>();

    public final String path;
    public final String name;

    public CacheLocator(Context context, String name) {
        this.path = context.getCacheDir().getAbsolutePath() + "/";
        this.name = name;
    }
}
