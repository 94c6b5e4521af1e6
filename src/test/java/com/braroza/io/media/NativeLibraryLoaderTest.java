package com.braroza.io.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.braroza.io.fileio.InstallException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeLibraryLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void installsLoadsAndUninstallsALibrary() throws Exception {
        NativeLibraryLoader loader = new NativeLibraryLoader(activity) {};
        loader.install(System.getProperty("java.home") + "/lib/libsyslookup.so");
        loader.install(folder.newFile("notes.txt").getPath());
        assertEquals(Collections.singletonList("libsyslookup.so"), loader.libs());
        String path = loader.path("libsyslookup.so");
        assertEquals(activity.getFilesDir().getAbsolutePath() + "/mbzoNativeLoader/libsyslookup.so", path);
        loader.load("libsyslookup.so");
        assertFalse(Files.getPosixFilePermissions(new File(path).toPath()).contains(PosixFilePermission.OWNER_WRITE));
        loader.uninstall("libsyslookup.so");
        assertEquals(Collections.emptyList(), loader.libs());
        assertEquals("", loader.path("libsyslookup.so"));
    }

    @Test
    public void aMissingSourceIsNotInstalled() {
        NativeLibraryLoader loader = new NativeLibraryLoader(activity) {};
        assertThrows(InstallException.class, () -> loader.install(folder.getRoot() + "/missing.so"));
    }
}
