/*
 * Manages native .so libraries kept in a private directory under the app's files dir. install
 * copies a file in, and libs lists the regular .so files there. load, uninstall and path act only
 * on names that libs returns, and autoLoad loads all of them. Loading marks the file read-only and
 * then calls System.load with its absolute path. Instances built from the same files dir share one
 * library set.
 */
package com.braroza.io.media;

import android.app.Activity;

import com.braroza.io.fileio.DirectoryCreateException;
import com.braroza.io.fileio.InstallException;
import com.braroza.io.util.NullChecks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class NativeLibraryLoader {

    public NativeLibraryLoader(Activity activity) {
        NullChecks.checkNotNullParameter(activity, "activity");
        // The path ends with a slash, so file names are appended directly everywhere below.
        nativeInstallPath = activity.getFilesDir().getAbsolutePath() + "/mbzoNativeLoader/";
        if (!new File(nativeInstallPath).exists()) {
            new File(nativeInstallPath).mkdirs();
        }
    }

    private final String nativeInstallPath;

    final public void install(String path) throws IOException {
        NullChecks.checkNotNullParameter(path, "path");
        // Paths not ending in .so are ignored without error; only the source name's extension is
        // checked.
        if (!path.endsWith(".so"))
            return;
        File from = new File(path);
        // The copy keeps the source file name, so installing a same-named file replaces the
        // earlier copy.
        File to = new File(nativeInstallPath + from.getName());
        if (!from.exists()) {
            throw new InstallException(from, null, "The source file doesn't exist.");
        }
        // An existing destination is deleted first; if deletion fails, InstallException is thrown
        // and nothing is copied.
        if (to.exists() && !to.delete()) {
            throw new InstallException(from, to, "Tried to overwrite the destination, but failed to delete it.");
        }
        // A source directory named with .so only becomes an empty directory; its contents are not
        // copied, and libs skips it since it is not a regular file.
        if (from.isDirectory()) {
            if (!to.mkdirs()) {
                throw new DirectoryCreateException(from, to, "Failed to create target directory.");
            }
        }
        else {
            File parent = to.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            FileInputStream input = new FileInputStream(from);
            Throwable inputError = null;
            try {
                FileOutputStream output = new FileOutputStream(to);
                Throwable outputError = null;
                try {
                    // Copies in 8 KB chunks until read returns -1. The output is closed before the
                    // input, each through closeFinally with any error in flight.
                    byte[] buffer = new byte[8192];
                    for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
                        output.write(buffer, 0, read);
                    }
                }
                catch (Throwable e) {
                    outputError = e;
                    throw e;
                }
                finally {
                    NullChecks.closeFinally(output, outputError);
                }
            }
            catch (Throwable e) {
                inputError = e;
                throw e;
            }
            finally {
                NullChecks.closeFinally(input, inputError);
            }
        }
    }

    final public void uninstall(String name) {
        NullChecks.checkNotNullParameter(name, "name");
        // The name must be the exact file name including .so; any other name does nothing, and the
        // delete result is ignored.
        if (this.libs().contains(name)) {
            File file = new File(nativeInstallPath + name);
            // Clears the read-only flag that load and autoLoad set before deleting.
            file.setWritable(true);
            file.delete();
        }
    }

    final public List<String> libs() {
        List<String> so = new ArrayList<String>();
        File dir = new File(nativeInstallPath);
        File[] files = dir.listFiles();
        // listFiles returns null when the directory is missing or cannot be listed, which yields
        // an empty list.
        if (files == null)
            return so;
        for (File file : files) {
            if (file.isFile()) {
                String name = file.getName();
                NullChecks.checkNotNullValue(name, "getName(...)");
                if (name.endsWith(".so")) {
                    so.add(name);
                }
            }
        }
        return so;
    }

    final public void load(String name) {
        NullChecks.checkNotNullParameter(name, "name");
        if (libs().contains(name)) {
            new File(this.nativeInstallPath + name).setReadOnly();
            // System.load takes the absolute path here; names not installed are skipped silently.
            System.load(this.nativeInstallPath + name);
        }
    }

    final public void autoLoad() {
        List<String> so = libs();
        // Libraries load in listFiles order, which File does not guarantee.
        for (String name : so) {
            new File(nativeInstallPath + name).setReadOnly();
            System.load(nativeInstallPath + name);
        }
    }


    final public String path(String name) {
        NullChecks.checkNotNullParameter(name, "name");
        // A name that is not installed yields an empty string, never null.
        String path = "";
        if (libs().contains(name)) {
            path = nativeInstallPath + name;
        }
        return path;
    }

}
