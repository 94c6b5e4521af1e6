/*
 * A Runnable that carries one of two jobs, chosen by which constructor built it. The image job
 * decodes a file and re-encodes it as WebP into the shared Pictures collection through MediaStore,
 * reporting each outcome as a message to a Lua callback. The other job delivers one change
 * notification for a PrefsStore key to a SharedPreferences listener. The fields are plain Objects
 * that run casts back according to kind, and any throwable escapes run unchecked.
 */
package com.braroza.io.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.luajava.LuaFunction;
import com.braroza.io.prefs.PrefsStore;
import com.braroza.io.util.NullChecks;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

final public class ImageSaveTask implements Runnable {

    /**
     * Notification job: the store goes to target, the listener to receiver and the changed key to
     * text.
     */
    public ImageSaveTask(PrefsStore prefsStore, SharedPreferences.OnSharedPreferenceChangeListener listener, String key) {
        this.target = prefsStore;
        this.receiver = listener;
        this.text = key;
        this.kind = 1;
    }

    /**
     * Image job: text is the source path, target the callback and receiver the activity whose
     * resolver and permissions are used.
     */
    public ImageSaveTask(Activity activity, String source, LuaFunction<String> output) {
        this.text = source;
        this.target = output;
        this.receiver = activity;
        this.kind = 0;
    }

    // kind 0 saves the image at text and reports to the Lua callback in target;
    // any other kind notifies the listener in receiver about key text of the store in target
    public final int kind;
    public final String text;
    public final Object target;
    public final Object receiver;

    @Override
    public void run() {
        try {
            switch (kind) {
                case 0: {
                    String input = text;
                    LuaFunction<String> output = ((LuaFunction<String>) target);
                    Activity activity = ((Activity) receiver);

                    File sourceFile = new File(input);
                    // A missing path or a directory reports an error and ends before any
                    // MediaStore row is inserted.
                    if (!sourceFile.exists() || !sourceFile.isFile()) {
                        output.call("\u8c03\u7528\u9519\u8bef\uff0c\u672a\u627e\u5230\u539f\u59cb\u56fe\u7247");
                        return;
                    }
                    // Legacy storage rules apply below Android 10 or when the app targets API 29
                    // or lower. Then both storage permissions must be granted; otherwise an error
                    // is reported, a request with code 1 is issued and the task ends, so it must
                    // be run again once granted.
                    boolean needsStoragePermission = (
                            (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                                    || (activity.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.Q)
                    );
                    String title;
                    if (needsStoragePermission) {
                        if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            output.call("\u6743\u9650\u9519\u8bef\uff0c\u9700\u8981\u8bfb\u5199\u6743\u9650");
                            ActivityCompat.requestPermissions(
                                    activity,
                                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                                    1
                            );
                            return;
                        }
                        if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            output.call("\u6743\u9650\u9519\u8bef\uff0c\u9700\u8981\u5199\u5165\u6743\u9650");
                            ActivityCompat.requestPermissions(
                                    activity,
                                    new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                                    1
                            );
                            return;
                        }
                        // The title is a timestamp down to the second, in underscore-separated
                        // fields.
                        title = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date(System.currentTimeMillis()));
                    }
                    else {
                        title = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date(System.currentTimeMillis()));
                    }
                    ContentResolver resolver = activity.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    // The display name is a fixed prefix, the timestamp and .webp, matching the
                    // WebP encoding below.
                    String fileName = "galvira_" + title + ".webp";
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/webp");
                    // 设置路径
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 在Android10 中
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    }
                    else { // 在android 10 以下
                        File desFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        if (desFile == null) {
                            NullPointerException nullPointerException =
                                    new NullPointerException();
                            NullChecks.sanitizeStackTrace(nullPointerException);
                            throw nullPointerException;
                        }
                        else {
                            String desFileName = desFile.getPath() + File.separator + fileName;
                            // The parent of the built path is the Pictures directory itself, which
                            // mkdirs creates when absent.
                            desFile = new File(desFileName).getParentFile();
                            // 建立文件夹
                            if (!desFile.exists()) {
                                desFile.mkdirs();
                            }
                            contentValues.put(MediaStore.MediaColumns.DATA, desFileName);
                        }
                    }
                    // insert returns null when the row cannot be created; that case is reported
                    // and the task ends.
                    Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    if (null == imageUri) {
                        output.call("uri\u83b7\u53d6\u5931\u8d25\uff0c\u4fdd\u5b58\u5931\u8d25");
                        return;
                    }
                    FileInputStream fileInputStream = new FileInputStream(sourceFile);
                    boolean result;
                    try {
                        OutputStream outputStream = resolver.openOutputStream(imageUri);
                        if (null == outputStream) {
                            output.call("\u8f93\u51fa\u6d41\u83b7\u53d6\u5931\u8d25\uff0c\u4fdd\u5b58\u5931\u8d25");
                            return;
                        }
                        try {
                            // The source is decoded and re-encoded as WebP at quality 100, so the
                            // output is always WebP whatever the input format. decodeStream returns
                            // null for data it cannot decode, which fails like a failed compression.
                            Bitmap outputBitmap = BitmapFactory.decodeStream(fileInputStream);
                            result = outputBitmap != null && outputBitmap.compress(Bitmap.CompressFormat.WEBP, 100, outputStream);
                        } finally {
                            // Both streams are closed in nested finally blocks before result is
                            // checked, even when decode or compress throws.
                            outputStream.close();
                        }
                    } finally {
                        fileInputStream.close();
                    }
                    // A failed save deletes the row it inserted, so no empty picture remains.
                    if (!result) {
                        resolver.delete(imageUri, null, null);
                        output.call("bitmap\u5904\u7406\u51fa\u9519\uff0c\u4fdd\u5b58\u5931\u8d25");
                        return;
                    }
                    output.call("\u4fdd\u5b58\u6210\u529f");
                    return;
                }
                default: {
                    // The notification job passes the store itself as the SharedPreferences
                    // argument, with text as the key.
                    PrefsStore prefsStore = ((PrefsStore) target);
                    SharedPreferences.OnSharedPreferenceChangeListener listener = ((SharedPreferences.OnSharedPreferenceChangeListener) receiver);
                    listener.onSharedPreferenceChanged(prefsStore, text);
                    return;
                }
            }
        } catch (Throwable e) {
            // sneakyThrow throws its argument itself, so checked exceptions such as IOException
            // leave run unwrapped; the throw keyword here only satisfies the compiler.
            throw sneakyThrow(e);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged.
        throw (T) thrown;
    }
}
