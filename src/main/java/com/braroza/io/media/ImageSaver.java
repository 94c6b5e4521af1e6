/*
 * Starts the image save on a new plain Thread so that file decoding and MediaStore work stay off
 * the caller's thread. Results arrive only through output, which is therefore invoked on that
 * background thread.
 */
package com.braroza.io.media;

import android.app.Activity;

import com.luajava.LuaFunction;
import com.braroza.io.util.NullChecks;

public abstract class ImageSaver {

    public static final ImageSaverCompanion Companion = new ImageSaverCompanion();

    public static final void saveImage(final Activity activity, final String source, final LuaFunction<String> output) {
        NullChecks.checkNotNullParameter(activity, "activity");
        NullChecks.checkNotNullParameter(source, "source");
        NullChecks.checkNotNullParameter(output, "output");
        new Thread(new ImageSaveTask(activity, source, output)).start();
    }
}
