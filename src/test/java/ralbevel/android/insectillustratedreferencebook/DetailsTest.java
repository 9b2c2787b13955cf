/*
 * Robolectric tests for Details and Rewriting, reached through DBDisplay as a user would: pick a
 * row, press details, then build the activity from the intent that was started. Setup gives Wasp a
 * main picture and two extra pictures in its folder, and Fly only a main picture. Each picture is
 * a solid color, so a sampled pixel tells which one is shown. The helpers assume that Details'
 * content is a frame whose layer 0 holds the entry's views and layer 1 the photo arrows, and that
 * Rewriting uses the register layout's EditText ids.
 */
package ralbevel.android.insectillustratedreferencebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Details of an entry opened from the database list, and Rewriting from its Button01. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    /**
     * Wasp's filename sorts first, but by index fly comes before wasp. In the index-sorted list,
     * row 0 is therefore Fly and row 1 is Wasp.
     */
    static final String WASP = "2026_01_01_00_00_01";
    static final String FLY = "2026_01_01_00_00_02";

    @Before
    public void addEntries() throws Exception {
        Entries.add(WASP, "wasp", "Wasp", "stings", "Hymenoptera");
        Entries.picture(WASP + ".jpg", Color.RED);
        Entries.picture(WASP + "/2026_02_01_00_00_00.jpg", Color.GREEN);
        Entries.picture(WASP + "/2026_03_01_00_00_00.jpg", Color.BLUE);
        Entries.add(FLY, "fly", "Fly", "buzzes", "Diptera");
        Entries.picture(FLY + ".jpg", Color.YELLOW);
    }

    /** Opens the entry at the row from the main screen's database list, as a user does. */
    static Details openDetails(int row) throws Exception {
        // DBDisplay is built from the main screen's Button02 intent, which open() obtains after
        // granting the permissions.
        DBDisplay list = Robolectric.buildActivity(DBDisplay.class,
                IllustratedReferenceBookTest.open(R.id.Button02)).setup().get();
        ((ListView) list.findViewById(R.id.ListView01)).performItemClick(null, row, row);
        list.findViewById(R.id.details).performClick();
        return Robolectric.buildActivity(Details.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * Both layers contain a Button01, the rewrite button in layer 0 and the back arrow in layer 1.
     * findViewById must therefore be scoped to one layer, not to the activity.
     */
    static View layer(Activity activity, int index) {
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return frame.getChildAt(index);
    }

    /**
     * Pictures are solid 16-by-16 colors, so pixel (5, 5) identifies the shown picture; compare
     * the result with Entries.near to allow for JPEG error.
     */
    static int shown(Activity activity) {
        ImageView image = activity.findViewById(R.id.ImageView01);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
    }

    /** Types the index, title, explanation and category into the register layout's fields. */
    static void fill(Activity activity, String index, String title, String explanation, String category) {
        ((EditText) activity.findViewById(R.id.EditText00)).setText(index);
        ((EditText) activity.findViewById(R.id.EditText01)).setText(title);
        ((EditText) activity.findViewById(R.id.EditText02)).setText(explanation);
        ((EditText) activity.findViewById(R.id.EditText03)).setText(category);
    }

    /**
     * Also reads EditText fields, since EditText is a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEntryAndStepsThroughItsExtraPhotos() throws Exception {
        Details details = openDetails(1);
        assertEquals("Wasp", text(details, R.id.TextView0));
        assertEquals("stings", text(details, R.id.TextView1));
        assertEquals("Hymenoptera", text(details, R.id.TextView2));
        // The main picture is shown first; extra pictures appear only after pressing forward.
        assertTrue(Entries.near(Color.RED, shown(details)));

        View back = layer(details, 1).findViewById(R.id.Button01);
        View forward = layer(details, 1).findViewById(R.id.Button02);
        // On the main picture, back is hidden and forward is shown.
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, forward.getVisibility());

        forward.performClick();
        int first = shown(details);
        assertEquals(View.VISIBLE, forward.getVisibility());
        forward.performClick();
        int second = shown(details);
        assertEquals("forward hides at the last photo", View.INVISIBLE, forward.getVisibility());
        // Exclusive-or lets the two extra pictures come in either order, but each must appear
        // exactly once.
        assertTrue(Entries.near(Color.GREEN, first) ^ Entries.near(Color.GREEN, second));
        assertTrue(Entries.near(Color.BLUE, first) ^ Entries.near(Color.BLUE, second));

        // From the last extra picture, two backs return to the main picture, where the arrows
        // reset.
        back.performClick();
        back.performClick();
        assertTrue(Entries.near(Color.RED, shown(details)));
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, forward.getVisibility());
    }

    @Test
    public void arrowsHideAfterAboutThreeSeconds() throws Exception {
        Details details = openDetails(1);
        View forward = layer(details, 1).findViewById(R.id.Button02);
        // Polls in wall-clock time, for at most ten seconds, sleeping 50 ms and idling the main
        // looper each round.
        long start = System.nanoTime();
        while (forward.getVisibility() == View.VISIBLE && System.nanoTime() - start < 10_000_000_000L) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.INVISIBLE, forward.getVisibility());
        // Nanoseconds are turned into milliseconds; hiding sooner than 2500 ms fails the test, so
        // the delay cannot be much shorter than three seconds.
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 2500);
    }

    @Test
    public void entryWithoutFolderShowsNoForwardArrow() throws Exception {
        // Row 0 is Fly, which has no folder of extra pictures.
        Details details = openDetails(0);
        assertEquals("Fly", text(details, R.id.TextView0));
        assertTrue(Entries.near(Color.YELLOW, shown(details)));
        assertEquals(View.INVISIBLE, layer(details, 1).findViewById(R.id.Button02).getVisibility());

        // An empty folder named after Fly's filename still leaves forward hidden, so the arrow
        // depends on pictures inside the folder, not on the folder existing.
        new File(Entries.folder(), FLY).mkdir();
        assertEquals("nor with an empty folder", View.INVISIBLE, layer(openDetails(0), 1).findViewById(R.id.Button02).getVisibility());
    }

    @Test
    public void rewritingSavesTheRowAndDetailsShowsIt() throws Exception {
        Details details = openDetails(1);
        // Layer 0's Button01 opens Rewriting; the intent is kept so that the result can be handed
        // back to Details later.
        layer(details, 0).findViewById(R.id.Button01).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        Rewriting rewriting = Robolectric.buildActivity(Rewriting.class, intent).setup().get();
        assertEquals("wasp", text(rewriting, R.id.EditText00));
        assertEquals("Wasp", text(rewriting, R.id.EditText01));
        assertEquals("stings", text(rewriting, R.id.EditText02));
        assertEquals("Hymenoptera", text(rewriting, R.id.EditText03));

        // A full key press is sent, down then up, so that handling on either event is covered.
        rewriting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        rewriting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse("the Back key does not close the screen", rewriting.isFinishing());

        fill(rewriting, "hornet", "Hornet", "large wasp", "Vespidae");
        rewriting.findViewById(R.id.Button01).performClick();
        assertTrue(rewriting.isFinishing());
        // The filename is unchanged and there are still two rows, so Rewriting updated the
        // existing row rather than inserting one.
        assertEquals(new HashSet<String>(Arrays.asList(
                        WASP + ":hornet:Hornet:large wasp:Vespidae", FLY + ":fly:Fly:buzzes:Diptera")),
                new HashSet<String>(Entries.rows()));

        // Separately built activities are not linked, so Rewriting's result code and intent are
        // passed to Details by hand.
        shadowOf(details).receiveResult(intent, shadowOf(rewriting).getResultCode(), shadowOf(rewriting).getResultIntent());
        // Details shows the new values without being opened again.
        assertEquals("Hornet", text(details, R.id.TextView0));
        assertEquals("large wasp", text(details, R.id.TextView1));
        assertEquals("Vespidae", text(details, R.id.TextView2));
    }

    @Test
    public void rewritingCancelLeavesTheRow() throws Exception {
        Details details = openDetails(0);
        layer(details, 0).findViewById(R.id.Button01).performClick();
        Rewriting rewriting = Robolectric.buildActivity(Rewriting.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        ((EditText) rewriting.findViewById(R.id.EditText01)).setText("Housefly");
        // Button02 closes Rewriting without saving the edited title.
        rewriting.findViewById(R.id.Button02).performClick();
        assertTrue(rewriting.isFinishing());
        assertTrue(Entries.rows().contains(FLY + ":fly:Fly:buzzes:Diptera"));
    }
}
