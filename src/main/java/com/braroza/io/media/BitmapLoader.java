/*
 * Returns a Bitmap by downloading and decoding the stream at the remote URL. If any exception
 * occurs on that path, it decodes the local file instead, with a power-of-two sample size that
 * keeps it near the screen width. A download that succeeds but fails to decode returns null
 * without trying the local file.
 */
package com.braroza.io.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braroza.io.util.NullChecks;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class BitmapLoader {

    public static final BitmapLoaderCompanion Companion = new BitmapLoaderCompanion();

    public static final Bitmap getHttpOrFileBitmap(Activity activity, String remote, String local) {
        NullChecks.checkNotNullParameter(activity, "activity");
        NullChecks.checkNotNullParameter(remote, "remote");
        NullChecks.checkNotNullParameter(local, "local");
        Bitmap bitmap;
        try {
            // 使用url读取
            URLConnection connection = new URL(remote).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (Exception e) {
            int screenW = activity.getResources().getDisplayMetrics().widthPixels;
            File file = new File(local);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight, which choose the sample size for
            // the real decode below.
            options.inJustDecodeBounds = true;// 不加载bitmap到内存也可返回宽高
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int bitWidth = options.outWidth;
            int bitHeight = options.outHeight;
            int inSampleSize = 1;//改小bitmap像素长宽
            // Subsampling starts when the width is over the screen width or the height is over
            // four screen widths. The exponent is log base 2 of the larger side over the screen
            // width, rounded; e.g. screen 1080 and image 4000x3000 give about 1.89, rounded to 2,
            // so inSampleSize is 4.
            if (bitWidth > screenW || bitHeight > screenW * 4) {
                double exponent = Math.log(screenW / (double) Math.max(bitHeight, bitWidth)) / Math.log(0.5D);
                if (Double.isNaN(exponent)) {
                    throw new IllegalArgumentException("Cannot round NaN value.");
                }
                inSampleSize = (int) Math.pow(2.0F, Math.round(exponent));//变成2次幂
            }
            // A fresh Options object resets inJustDecodeBounds to false, so this second decode
            // returns pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        return bitmap;
    }
}
