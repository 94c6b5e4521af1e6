package com.braroza.io.media;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private File png(int width, int height) throws Exception {
        File file = folder.newFile();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void readsTheUrlFirst() throws Exception {
        byte[] body = Files.readAllBytes(png(40, 30).toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p.png", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png";
            Bitmap bitmap = BitmapLoader.getHttpOrFileBitmap(activity, url, "/missing.png");
            assertEquals(40, bitmap.getWidth());
            assertEquals(30, bitmap.getHeight());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aBadUrlDecodesTheLocalFileSampledToTheScreen() throws Exception {
        Bitmap bitmap = BitmapLoader.getHttpOrFileBitmap(activity, "not a url", png(1000, 100).getPath());
        assertEquals(250, bitmap.getWidth());
        assertEquals(25, bitmap.getHeight());
    }
}
