/*
 * Robolectric tests for the launcher activity, plus helpers that the other test classes use to
 * reach screens as a user would. launch resolves the activity through the package manager's launch
 * intent, so it follows the manifest. open grants the camera and storage permissions, clicks a
 * main-screen button and returns the started intent, which callers build into the next activity.
 * The tests cover the start picture, each button's target, the locale choice for the index, the
 * launch counter in shared preferences and the permission request.
 */
package ralbevel.android.insectillustratedreferencebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen as the launcher starts it, and Help from its Button04. */
@RunWith(RobolectricTestRunner.class)
public class IllustratedReferenceBookTest {
    /**
     * Captured before any test changes it, so restoreLocale can undo Locale.setDefault; without
     * this, a Japan locale would carry into later tests.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    /** Starts the activity that the manifest names for MAIN/LAUNCHER, as the launcher does. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded from the resolved intent's name, so the test does not hard-code
        // which activity is the launcher.
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent);
        // setup takes the activity through create, start and resume and makes it visible, so it is
        // ready for clicks.
        return controller.setup().get();
    }

    /** The intent that a main-screen button starts, once the user has granted the permissions. */
    static Intent open(int buttonId) throws Exception {
        // Granting both permissions before launch means the main screen makes no permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return click(launch(), buttonId);
    }

    static Intent click(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Returns null when the click started nothing, so callers that call getComponent on the
        // result would throw.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherShowsPictureAndEachButtonOpensItsScreen() throws Exception {
        Activity main = launch();
        assertEquals(IllustratedReferenceBook.class, main.getClass());

        ImageView picture = main.findViewById(R.id.ImageView01);
        int pixel = ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(10, 10);
        assertEquals(0xFFC8963C, pixel);

        assertEquals(IndexTabBook.class.getName(), click(main, R.id.Button01).getComponent().getClassName());
        assertEquals(DBDisplay.class.getName(), click(main, R.id.Button02).getComponent().getClassName());
        assertEquals(Observe.class.getName(), click(main, R.id.Button03).getComponent().getClassName());
        assertEquals(Help.class.getName(), click(main, R.id.Button04).getComponent().getClassName());

        // A long press on Button04, the button that opens Help, starts BackUp.
        main.findViewById(R.id.Button04).performLongClick();
        assertEquals(BackUp.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void indexButtonOpensKanaTabsUnderJapan() throws Exception {
        // JAPAN carries the country JP, while JAPANESE has only the language, so the kana tabs
        // depend on the country.
        Locale.setDefault(Locale.JAPAN);
        Activity main = launch();
        assertEquals(IndexTabBook_jp.class.getName(), click(main, R.id.Button01).getComponent().getClassName());

        Locale.setDefault(Locale.JAPANESE);
        main = launch();
        assertEquals(IndexTabBook.class.getName(), click(main, R.id.Button01).getComponent().getClassName());
    }

    @Test
    public void countRunsOneToNineThenWrapsToZero() throws Exception {
        // Eleven launches show both the climb from 1 to 9 and the wrap to 0 and back to 1; -1
        // would show that COUNT is missing.
        int[] counts = new int[11];
        for (int i = 0; i < counts.length; i++) {
            Activity main = launch();
            counts[i] = main.getSharedPreferences(IllustratedReferenceBook.PREFERENCES_FILE_NAME,
                    Context.MODE_PRIVATE).getInt("COUNT", -1);
        }
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 1}, counts);
    }

    @Test
    public void permissionsAreAskedOnlyWhenMissing() throws Exception {
        // With nothing granted, both permissions are asked for in one request, camera first.
        Activity main = launch();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        main = launch();
        assertEquals("one missing permission still asks for both", 2,
                shadowOf(main).getLastRequestedPermission().requestedPermissions.length);

        // With both granted, no request is made at all.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = launch();
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void helpOpensFromButton04AndShowsHowToUse() throws Exception {
        Intent intent = click(launch(), R.id.Button04);
        Help help = Robolectric.buildActivity(Help.class, intent).setup().get();

        // Help has no view ids, so its TextView is reached as the ScrollView's only child under
        // the content frame.
        View content = ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        TextView text = (TextView) ((ScrollView) content).getChildAt(0);
        assertEquals(help.getText(R.string.help_text).toString(), text.getText().toString());
    }
}
