/*
 * Calls the ScreenshotReact and PhoneYearClassify modules as JavaScript would, on a MainActivity
 * that Host starts for each test instance. shot drives getNativeScreenshot with a Promise that
 * stores the outcome in the shared result field, and kind sets the requested result type. Before
 * each test the decor view is laid out at 240x160 so there is content to capture; a 0x0 layout is
 * used to force a rejection. share calls shareImage, follows the chooser to the content URI and
 * reads the bytes back through the content resolver.
 */
package com.raldano;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.facebook.device.yearclass.YearClass;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.raldano.reactviews.PhoneYearClassify;
import com.raldano.reactviews.ScreenshotReact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ScreenshotReact and PhoneYearClassify as JS calls them, MainActivity current. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ScreenshotShareTest {

    /**
     * Field initializers run for each test instance, so every test gets a freshly started activity
     * and module.
     */
    MainActivity a = Host.startMainActivity();
    ScreenshotReact m = Host.module(a, ScreenshotReact.class);
    File files = a.getFilesDir();
    /**
     * Written by the Promise in shot and by the shareImage callbacks, then read by the assertions.
     */
    Object result;
    String kind = "tmpfile";

    @Before
    public void layOut() {
        size(240, 160);
    }

    void size(int w, int h) {
        View d = a.getWindow().getDecorView();
        // EXACTLY specs force the given size, and layout is needed for the views to get bounds to
        // capture.
        d.measure(makeMeasureSpec(w, EXACTLY), makeMeasureSpec(h, EXACTLY));
        d.layout(0, 0, w, h);
    }

    /** result: the resolved URI ("empty" if its file is empty then), or "rejected". */
    void shot(String tag, String format, String folder) {
        JavaOnlyMap o = JavaOnlyMap.of("format", format, "result", kind, "quality", 0.8);
        if (folder != null) o.putString("folder_name", folder);
        result = null;
        m.getNativeScreenshot(tag, o, new Promise() {
            // The URI's path is checked on disk; a zero-byte file is recorded as "empty" so it
            // cannot pass as a good capture.
            public void resolve(Object v) { result = new File(Uri.parse((String) v).getPath()).length() > 0 ? v : "empty"; }
            public void reject(String c, String msg) { result = "rejected"; }
        });
    }

    @Test
    public void capturesTheContentViewInTheChosenFormat() throws Exception {
        // Extension paired with the encoding expected on disk: webm is written as WEBP and gif
        // falls back to PNG.
        for (String[] c : new String[][]{{"png", "PNG"}, {"jpg", "JPEG"}, {"webm", "WEBP"}, {"gif", "PNG"}}) {
            File f = new File(files, "share/s." + c[0]);
            shot("s", c[0], null);
            assertEquals(Uri.fromFile(f).toString(), result);
            byte[] b = Files.readAllBytes(f.toPath());
            // A leading 0x89 marks PNG and 0xFF marks JPEG; otherwise bytes 8 to 11 are read as
            // text, where a WebP file's RIFF header carries WEBP.
            assertEquals(c[0], c[1], b[0] == (byte) 0x89 ? "PNG" : b[0] == (byte) 0xFF ? "JPEG" : new String(b, 8, 4));
        }
        byte[] png = Files.readAllBytes(new File(files, "share/s.png").toPath());
        Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
        View content = a.findViewById(android.R.id.content);
        // The picture must match the content view's size, not the decor view's.
        assertEquals(content.getWidth() + "x" + content.getHeight(), b.getWidth() + "x" + b.getHeight());
        // folder_name replaces the default share folder under the files dir.
        shot("s", "png", "album");
        assertEquals(Uri.fromFile(new File(files, "album/s.png")).toString(), result);
    }

    @Test
    public void rejectsPathsOutsideTheFilesDirAndZeroSize() {
        // A tag climbing out of the files dir is rejected and no file is written where it points.
        shot("../../out", "png", null);
        assertEquals("rejected", result);
        assertFalse(new File(files.getParentFile().getParentFile(), "out.png").exists());
        shot("s", "png", "../dir");
        assertEquals("rejected", result);
        assertFalse(new File(files.getParentFile(), "dir").exists());
        // A base64 result is not supported and is rejected; kind is put back for the next shot.
        kind = "base64";
        shot("b", "png", null);
        assertEquals("unsupported result", "rejected", result);
        kind = "tmpfile";
        // A 0x0 layout gives nothing to capture and is rejected.
        size(0, 0);
        shot("z", "png", null);
        assertEquals("rejected", result);
    }

    @Test
    public void sharesDataAndFileUrlsThroughTheFileProvider() throws Exception {
        byte[] img = {1, 2, 3, 4, 5};
        // A data URL is decoded and served from the share folder under the files dir.
        assertArrayEquals(img, share("data:image/png;base64," + Base64.encodeToString(img, 0), "/files/share/"));
        File f = new File(files, "pic.png");
        Files.write(f.toPath(), new byte[]{7});
        assertArrayEquals(new byte[]{7}, share("file://" + f, "/files/pic.png"));
        assertArrayEquals(Base64.decode("file", 0), share("data:image/png;base64,file", "/files/share/"));
        // A content URL, a missing url and a missing file each answer false; the final check shows
        // none of them opened a chooser.
        m.shareImage(JavaOnlyMap.of("url", "content://media/1"), args -> result = args[0]);
        assertEquals(false, result);
        m.shareImage(new JavaOnlyMap(), args -> result = args[0]);
        assertEquals(false, result);
        m.shareImage(JavaOnlyMap.of("url", "file://" + files + "/none.png"), args -> result = args[0]);
        assertEquals(false, result);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Shares the url, checks the chooser, answers the shared content. */
    byte[] share(String url, String path) throws Exception {
        m.shareImage(JavaOnlyMap.of("url", url, "message", "Hi"), args -> result = args[0]);
        assertEquals(true, result);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/* Hi", send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotEquals(0, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.raldano" + path, uri.toString().substring(0, 21 + path.length()));
        // Reading through the resolver proves the provider serves the shared bytes.
        return a.getContentResolver().openInputStream(uri).readAllBytes();
    }

    @Test
    public void yearClassIsTheDevicesAsText() {
        PhoneYearClassify y = Host.module(a, PhoneYearClassify.class);
        // The constant is the device's year class as a string.
        assertEquals(String.valueOf(YearClass.get(a)), y.getConstants().get("yearClass"));
    }
}
