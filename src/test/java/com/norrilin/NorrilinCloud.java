/*
 * Shared helpers for the norrilin tests. start() creates one NorrilinCloudServer and points the
 * SDK's Credential at it. await() runs the main looper until an asynchronous callback fills an
 * AtomicReference. card(), photo() and jpeg() draw card pictures to upload.
 */
package com.norrilin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.norrilin.acuantcommon.model.Credential;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import standin.norrilin.NorrilinCloudServer;

/** The norrilin tests' stand-in cloud, the SDK's credential pointed at it, and their pictures. */
public final class NorrilinCloud {
    /**
     * Kept in a static field, so tests share one server and its counters; they compare counters
     * against values read before acting.
     */
    private static NorrilinCloudServer server;

    private NorrilinCloud() {}

    /** Starts the stand-in once and sets the SDK's one credential to its endpoints. */
    public static synchronized NorrilinCloudServer start() throws Exception {
        // Only the first call builds the server and calls Credential.init; later calls return the
        // same server unchanged, and synchronized keeps two first calls from racing.
        if (server == null) {
            server = new NorrilinCloudServer();
            String base = server.baseUrl();
            // The one base URL fills all four URL positions, and the server's ACAS endpoint goes
            // in its own position.
            Credential.init("guest", "secret", "subscription-1", base, base, base, base, server.acasEndpoint(), null);
        }
        return server;
    }

    /** Runs the main looper until the callback has set ref (20 s at most). */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // The loop runs posted work and sleeps 5 ms per pass, stopping when the reference is set
        // or after 20 s. A value still null then fails with "no callback", so a callback must
        // store a non-null value to be seen.
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no callback", ref.get());
        return ref.get();
    }

    /** A light card (w x h) with dark text bars, alone on a canvas of that size. */
    public static Bitmap card(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCard(new Canvas(bitmap), 0, 0, w, h);
        return bitmap;
    }

    /** A photo (pw x ph) of a dark table with the card (cw x ch) at (x, y). */
    public static Bitmap photo(int pw, int ph, int x, int y, int cw, int ch) {
        Bitmap bitmap = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(50, 50, 50));
        drawCard(canvas, x, y, cw, ch);
        return bitmap;
    }

    /** The picture as a JPEG. */
    public static byte[] jpeg(Bitmap picture) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private static void drawCard(Canvas canvas, int x, int y, int w, int h) {
        Paint paint = new Paint();
        paint.setColor(Color.rgb(210, 205, 200));
        canvas.drawRect(x, y, x + w, y + h, paint);
        paint.setColor(Color.rgb(30, 30, 40));
        // The dark block runs from w/20 to w/3 and from h/6 to 5h/6. Five bars start at 0.4w, h/8
        // apart and h/20 tall, each 0.05w shorter than the one above. For 856 × 540 the block
        // covers x 42.8–285.3 and y 90–450; bars start at y 90, 157.5, 225, 292.5 and 360, are 27
        // tall, and end at x 770.4 down to 599.2.
        canvas.drawRect(x + w / 20f, y + h / 6f, x + w / 3f, y + h * 5 / 6f, paint);
        for (int line = 0; line < 5; line++) {
            float top = y + h / 6f + line * h / 8f;
            canvas.drawRect(x + w * 0.4f, top, x + w * (0.9f - line * 0.05f), top + h / 20f, paint);
        }
    }
}
