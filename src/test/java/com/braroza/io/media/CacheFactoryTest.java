package com.braroza.io.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.braroza.io.prefs.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aNamedStoreKeepsEachTypeInItsFile() {
        PrefsStore store = CacheFactory.build(context, "settings");
        assertSame(store, CacheFactory.build(context, "settings"));
        assertTrue(store.edit().putString("s", "text").putStringSet("set", new HashSet<>(Arrays.asList("a", "b")))
                .putInt("i", 1).putLong("l", 2L).putFloat("f", 3.5f).putBoolean("b", true).commit());

        PrefsStore reread = new PrefsStore(context.getCacheDir().getAbsolutePath() + "/", "settings", null, 0);
        assertEquals("text", reread.getString("s", null));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), reread.getStringSet("set", null));
        assertEquals(1, reread.getInt("i", 0));
        assertEquals(2L, reread.getLong("l", 0L));
        assertEquals(3.5f, reread.getFloat("f", 0f), 0f);
        assertTrue(reread.getBoolean("b", false));
        assertEquals(7, reread.getInt("missing", 7));
    }

    @Test
    public void listenersHearEachChangedKeyOnTheMainThread() {
        PrefsStore store = CacheFactory.build(context, "notices");
        List<String> heard = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> {
            assertSame(store, prefs);
            heard.add(key);
        };
        store.registerOnSharedPreferenceChangeListener(listener);
        store.edit().putInt("a", 1).putInt("b", 2).commit();
        // "a" keeps its value, so only the removal of "b" is a change.
        store.edit().putInt("a", 1).remove("b").apply();
        assertEquals(Collections.emptyList(), heard);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("a", "b", "b"), heard);

        store.unregisterOnSharedPreferenceChangeListener(listener);
        store.edit().clear().commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, heard.size());
        assertTrue(store.getAll().isEmpty());
    }
}
