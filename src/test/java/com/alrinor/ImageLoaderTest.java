package com.alrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static Bitmap shown(ImageView view) {
        // Null until a drawable has been set on the view.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void showsCachesAndKeepsOnlyTheNewestUrl() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        ImageView other = new ImageView(activity);
        CountDownLatch hold = new CountDownLatch(1);
        try (LoopbackServer server = new LoopbackServer(0)) {
            server.answer("/a.png", 200, png(3, 2)).answerInTwoParts("/slow.png", png(7, 7), hold)
                    .answer("/b.png", 200, png(5, 4));
            ImageLoader loader = new ImageLoader();
            loader.displayImage(server.url("/a.png"), view);
            LoopbackServer.waitFor(() -> shown(view) != null);
            assertEquals(3, shown(view).getWidth());
            assertEquals(2, shown(view).getHeight());

            loader.displayImage(server.url("/a.png"), other);
            // The second view gets the very same Bitmap from memory, and the server sees only one
            // request.
            assertSame(shown(view), shown(other));
            assertEquals(1, server.count("/a.png"));

            // The slow image is held mid-response while the same view asks for /b.png. The newer
            // URL must win.
            loader.displayImage(server.url("/slow.png"), view);
            server.await("/slow.png");
            loader.displayImage(server.url("/b.png"), view);
            LoopbackServer.waitFor(() -> shown(view).getWidth() == 5);
            // Releasing the slow response only after b is shown checks that a late result is
            // cached but does not replace the newer image.
            hold.countDown();
            LoopbackServer.waitFor(() -> loader.cache.get(server.url("/slow.png")) != null);
            LoopbackServer.waitFor(() -> true);
            assertEquals(5, shown(view).getWidth());

            ImageView fresh = new ImageView(activity);
            loader.displayImage(server.url("/missing.png"), fresh);
            server.await("/missing.png");
            Thread.sleep(200);
            LoopbackServer.waitFor(() -> true);
            // A failed download leaves the view with no drawable.
            assertNull(shown(fresh));
        }
    }

    @Test
    public void memoryCacheDropsTheLeastRecentlyUsed() {
        BitmapMemoryCache cache = new BitmapMemoryCache();
        // Each 10x10 ARGB_8888 bitmap is 400 bytes, so 1000 holds two and the third put must evict
        // one.
        cache.setMaxSize(1000);
        Bitmap a = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap c = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        cache.put("a", a);
        cache.put("b", b);
        // Reading a makes b the least recently used, so b is the one dropped.
        cache.get("a");
        cache.put("c", c);
        assertSame(a, cache.get("a"));
        assertNull(cache.get("b"));
        assertSame(c, cache.get("c"));
    }
}
