package com.braroza.io.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private String save(String source) throws Exception {
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        ImageSaver.saveImage(activity, source, args -> {
            messages.add((String) args[0]);
            return null;
        });
        return messages.poll(20, TimeUnit.SECONDS);
    }

    private String picture() throws Exception {
        File file = folder.newFile("source.png");
        try (FileOutputStream output = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        return file.getPath();
    }

    @Test
    public void savesThePictureAsWebpThroughMediaStore() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("\u4fdd\u5b58\u6210\u529f", save(picture()));
        byte[] header = new byte[12];
        try (InputStream saved = activity.getContentResolver().openInputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1))) {
            assertEquals(12, saved.read(header));
        }
        assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
        assertEquals("WEBP", new String(header, 8, 4, "US-ASCII"));
    }

    @Test
    public void anUndecodableSourceIsReportedAndItsRowRemoved() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "not a picture".getBytes("US-ASCII"));
        assertEquals("bitmap\u5904\u7406\u51fa\u9519\uff0c\u4fdd\u5b58\u5931\u8d25", save(text.getPath()));
        assertEquals(Collections.singletonList(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)),
                shadowOf(activity.getContentResolver()).getDeletedUris());
    }

    @Test
    public void aMissingSourceIsReported() throws Exception {
        assertEquals("\u8c03\u7528\u9519\u8bef\uff0c\u672a\u627e\u5230\u539f\u59cb\u56fe\u7247",
                save(folder.getRoot() + "/missing.png"));
    }

    @Test
    public void aWithheldPermissionIsReportedAndRequested() throws Exception {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("\u6743\u9650\u9519\u8bef\uff0c\u9700\u8981\u8bfb\u5199\u6743\u9650", save(picture()));
        // The request follows the message on the saving thread.
        ShadowActivity.PermissionsRequest request;
        for (int wait = 0; (request = shadowOf(activity).getLastRequestedPermission()) == null && wait < 200; wait++) {
            Thread.sleep(50);
        }
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
    }
}
