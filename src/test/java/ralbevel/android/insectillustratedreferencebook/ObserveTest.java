/*
 * Robolectric tests for the camera screen Observe and for the Register and AddRegister screens it
 * opens. The helpers drive the fake preview surface so the activity opens its camera, feed it flat
 * YUV frames, press the shutter and poll for the next activity, and read the lens strip bitmap to
 * find which lens is highlighted. Each test calls startCamera before invoking a preview callback,
 * because the camera exists only after the surface callbacks run. Results are checked through
 * files under Entries.folder(): the shot microscope.jpg, the rows and the copied photos.
 */
package ralbevel.android.insectillustratedreferencebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/** Observe from the main screen's Button03 or Details' Button02, then Register or AddRegister. */
@RunWith(RobolectricTestRunner.class)
public class ObserveTest {

    /**
     * getDeclaredField sees only fields declared by the exact class passed, so type must be the
     * declaring class and not a subclass of it.
     */
    static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Creates and sizes the preview surface as the device does; returns the opened camera. */
    static Camera startCamera(Observe observe) throws Exception {
        CameraViewPortrait view = (CameraViewPortrait) DetailsTest.layer(observe, 0);
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) view.getHolder();
        // Every registered callback gets surfaceCreated before surfaceChanged, the order a device
        // uses; the 320×320 size stands in for a square preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 320, 320);
        }
        // The opened camera lives in the view's private field, so it is read by reflection rather
        // than opened a second time.
        return (Camera) field(view, CameraViewPortrait.class, "camera");
    }

    /** A 320×240 YUV420SP frame of one brightness and no colour. */
    static byte[] frame(int luma) {
        // YUV420SP holds a full-size luma plane and then interleaved chroma at a quarter
        // resolution: 320·240 = 76800 luma bytes plus 38400 chroma bytes gives 115200.
        byte[] yuv = new byte[320 * 240 * 3 / 2];
        Arrays.fill(yuv, 0, 320 * 240, (byte) luma);
        // Chroma at 128 is the neutral value, so the frame decodes to grey whose brightness
        // depends only on luma.
        Arrays.fill(yuv, 320 * 240, yuv.length, (byte) 128);
        return yuv;
    }

    /** Presses the shutter and waits for the screen that it opens. */
    static Intent shoot(Observe observe) throws Exception {
        observe.findViewById(R.id.Button01).performClick();
        Intent next = null;
        // Up to 100 rounds of 50 ms gives roughly five seconds; each round idles the main looper
        // so work posted to it runs, and null is returned if nothing starts.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(observe).getNextStartedActivity();
        }
        return next;
    }

    static File microscope() {
        return new File(Entries.folder(), "microscope.jpg");
    }

    static Bitmap strip(Observe observe) {
        return ((BitmapDrawable) ((ImageView) observe.findViewById(R.id.ImageView02)).getDrawable()).getBitmap();
    }

    /** Which lens of the strip has its magnification drawn in the bright highlight colour. */
    static int highlighted(Observe observe) {
        Bitmap strip = strip(observe);
        for (int x = 0; x < strip.getWidth(); x++) {
            for (int y = 0; y < strip.getHeight(); y++) {
                if (strip.getPixel(x, y) == Color.GREEN) {
                    // The strip is split into two equal halves, so with a 480-pixel strip a green
                    // pixel at x = 300 gives 300 / 240 = lens 1; -1 means no green pixel was
                    // found.
                    return x / (strip.getWidth() / 2);
                }
            }
        }
        return -1;
    }

    @Test
    public void observeShowsLensesTakesThePhotoAndOpensRegister() throws Exception {
        Observe observe = Robolectric.buildActivity(Observe.class,
                IllustratedReferenceBookTest.open(R.id.Button03)).setup().get();
        Camera camera = startCamera(observe);
        int width = observe.getWindowManager().getDefaultDisplay().getWidth();

        // The test expects the strip's height to be half the screen width when the camera offers
        // two preview sizes.
        assertEquals("two preview sizes give two lenses", width / 2, strip(observe).getHeight());
        assertEquals(0, highlighted(observe));

        // Under the usual video-range conversion, luma 180 gives about (180 − 16) × 1.164 ≈ 191,
        // which is 0xBF, the grey the saved photo is checked against with a tolerance.
        shadowOf(camera).invokePreviewCallback(frame(180));
        Intent register = shoot(observe);
        assertEquals(Register.class.getName(), register.getComponent().getClassName());
        assertEquals("x1.00", register.getStringExtra("MAGNIFICATION"));
        Bitmap photo = BitmapFactory.decodeFile(microscope().getPath());
        assertEquals(240, photo.getWidth());
        assertTrue(Entries.near(0xFFBFBFBF, photo.getPixel(120, 120)));
        SoundPool sound = (SoundPool) field(observe, Observe.class, "soundpool");
        assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.shutter));

        long now = SystemClock.uptimeMillis();
        // x at three quarters of the width falls in the right half of the strip, and y is 20
        // pixels below one screen width; the test expects this to select the second lens and a
        // 640-wide preview.
        observe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width * 3 / 4, width + 20, 0));
        assertEquals(640, camera.getParameters().getPreviewSize().width);
        assertEquals(1, highlighted(observe));

        observe.findViewById(R.id.Button02).performClick();
        // The focus request is polled for up to about two seconds rather than checked once
        // straight after the click.
        for (int i = 0; i < 100 && !shadowOf(camera).hasRequestedAutoFocus(); i++) {
            Thread.sleep(20);
        }
        assertTrue("the focus button asks the camera to focus", shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void lensesFollowTheSizesThatTheCameraSupports() throws Exception {
        Camera.Parameters sizes = Camera.open(0).getParameters();
        // The supported sizes are replaced before the activity is built so that the camera it
        // opens reports these three, none of them 320×240.
        shadowOf(sizes).initSupportedPreviewSizes();
        shadowOf(sizes).addSupportedPreviewSize(352, 288);
        shadowOf(sizes).addSupportedPreviewSize(640, 480);
        shadowOf(sizes).addSupportedPreviewSize(1280, 720);
        Observe observe = Robolectric.buildActivity(Observe.class,
                IllustratedReferenceBookTest.open(R.id.Button03)).setup().get();
        Camera camera = startCamera(observe);
        assertEquals("a camera without 320×240 starts at its smallest size", 352, camera.getParameters().getPreviewSize().width);

        int width = observe.getWindowManager().getDefaultDisplay().getWidth();
        long now = SystemClock.uptimeMillis();
        // The rightmost pixel column, width − 1, is expected to select the last lens, 1280×720.
        observe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width - 1, width + 20, 0));
        assertEquals("the right edge of the strip is the last lens", 1280, camera.getParameters().getPreviewSize().width);

        // The frames are 320×240 while the preview is 1280 wide; the test expects the preview size
        // to stay at 1280.
        for (int i = 0; i < 5; i++) {
            shadowOf(camera).invokePreviewCallback(frame(100));
        }
        assertEquals("frames of another size fall back to the last size", 1280, camera.getParameters().getPreviewSize().width);
    }

    @Test
    public void observeWhoseCameraCouldNotBeOpenedNeitherCrashesNorShoots() throws Exception {
        Observe observe = Robolectric.buildActivity(Observe.class,
                IllustratedReferenceBookTest.open(R.id.Button03)).setup().get();
        CameraViewPortrait view = (CameraViewPortrait) DetailsTest.layer(observe, 0);
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) view.getHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // surfaceCreated is skipped on purpose, so the view never opens a camera and the later
            // touch and shutter run with it missing.
            callback.surfaceChanged(holder, 0, 320, 320);
        }
        long now = SystemClock.uptimeMillis();
        observe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 400, 0));
        observe.findViewById(R.id.Button01).performClick();
        // There is no activity to poll for here, so a fixed pause gives any shot time to be
        // written before the test checks that microscope.jpg does not exist.
        Thread.sleep(300);
        assertFalse(microscope().exists());
        // surfaceDestroyed also runs without a matching surfaceCreated, and the test passes only
        // if that does not throw.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    @Test
    public void registerSavesFieldsWithoutCommasUnderTheTime() throws Exception {
        // A stored magenta microscope.jpg gives Register a photo to copy.
        Entries.picture("microscope.jpg", Color.MAGENTA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Register.class);
        Register register = Robolectric.buildActivity(Register.class, intent).setup().get();
        register.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse("the Back key does not close the screen", register.isFinishing());

        // The commas are stripped from each field: "lady,bird" becomes "ladybird", ",Ladybird,"
        // becomes "Ladybird" and "red, with spots" becomes "red with spots", as the expected row
        // shows.
        DetailsTest.fill(register, "lady,bird", ",Ladybird,", "red, with spots", "Coleoptera");
        register.findViewById(R.id.Button01).performClick();

        List<String> rows = Entries.rows();
        assertEquals(1, rows.size());
        String filename = rows.get(0).split(":")[0];
        // The row key must be four digits followed by five underscore-separated pairs of digits,
        // and the copied photo carries the same name plus .jpg.
        assertTrue(filename, filename.matches("\\d{4}(_\\d\\d){5}"));
        assertEquals(filename + ":ladybird:Ladybird:red with spots:Coleoptera", rows.get(0));
        assertArrayEquals(Files.readAllBytes(microscope().toPath()),
                Files.readAllBytes(new File(Entries.folder(), filename + ".jpg").toPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(register.isFinishing());

        // A second Register on the same intent is cancelled with Button02; the row count staying
        // at 1 shows that cancelling writes nothing.
        Register cancelled = Robolectric.buildActivity(Register.class, intent).setup().get();
        ((EditText) cancelled.findViewById(R.id.EditText01)).setText("Weevil");
        cancelled.findViewById(R.id.Button02).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(1, Entries.rows().size());
    }

    @Test
    public void addPhotoFromDetailsLandsInTheEntryFolderAndIsShown() throws Exception {
        Entries.add(DetailsTest.WASP, "wasp", "Wasp", "stings", "Hymenoptera");
        Entries.picture(DetailsTest.WASP + ".jpg", Color.RED);
        Details details = DetailsTest.openDetails(0);
        // Button02 on the first layer of Details starts Observe, and that intent is reused below
        // to return its result.
        DetailsTest.layer(details, 0).findViewById(R.id.Button02).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        Observe observe = Robolectric.buildActivity(Observe.class, intent).setup().get();
        // Luma 235 is the top of the video range and decodes to white, the colour Details is
        // finally expected to show.
        shadowOf(startCamera(observe)).invokePreviewCallback(frame(235));

        Intent add = shoot(observe);
        assertEquals(AddRegister.class.getName(), add.getComponent().getClassName());
        AddRegister addRegister = Robolectric.buildActivity(AddRegister.class, add).setup().get();
        addRegister.findViewById(R.id.Button01).performClick();
        // AddRegister stores the shot in a folder named after the entry's key rather than adding a
        // new row.
        File[] added = new File(Entries.folder(), DetailsTest.WASP).listFiles();
        assertEquals(1, added.length);
        assertTrue(added[0].getName().matches("\\d{4}(_\\d\\d){5}\\.jpg"));

        // Results are handed back by hand, AddRegister to Observe and then Observe to Details, so
        // each screen's result handler runs in the same order as on a device.
        shadowOf(observe).receiveResult(add, shadowOf(addRegister).getResultCode(), shadowOf(addRegister).getResultIntent());
        assertTrue(observe.isFinishing());
        shadowOf(details).receiveResult(intent, shadowOf(observe).getResultCode(), shadowOf(observe).getResultIntent());
        assertTrue("Details shows the new, bright photo", Entries.near(0xFFFFFFFF, DetailsTest.shown(details)));
    }
}
