package com.braroza.io.media;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The library as an app uses it, with Robolectric as the host: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        File book = new File(activity.getFilesDir(), "book.txt");
        Files.write(book.toPath(), "Preface\n第一章 起点\nThe road starts here.\nChapter 2\nThe end.\n"
                .getBytes(StandardCharsets.UTF_8));
        ChapterTextLoader chapters = new ChapterTextLoader(book.getPath(), "UTF-8") {};
        chapters.load();
        for (int i = 0; i < chapters.index().size(); i++) {
            System.out.println("chapter [" + chapters.index().get(i) + "]: " + chapters.content(i));
        }

        File picture = new File(activity.getFilesDir(), "picture.png");
        try (FileOutputStream output = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        CountDownLatch done = new CountDownLatch(1);
        ImageSaver.saveImage(activity, picture.getPath(), args -> {
            System.out.println("saveImage: " + args[0]);
            done.countDown();
            return null;
        });
        done.await(20, TimeUnit.SECONDS);
    }
}
