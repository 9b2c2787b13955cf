/*
 * Robolectric tests for the index opened from the main screen's Button01. The tab book class
 * chosen depends on the default locale, and each tab hosts an IndexDBDisplay list. openTab builds
 * the tab book from the main screen's intent, takes the chosen tab's content intent from the tab
 * host, and builds IndexDBDisplay from it so the list can be driven directly. Setup mixes Latin
 * and kana indexes so each tab can be checked for what it includes and leaves out. The tests cover
 * filtering, opening Details, long-press deletion and the menu item that switches alphabet.
 */
package ralbevel.android.insectillustratedreferencebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The index from the main screen's Button01: tabs of IndexDBDisplay lists. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    private final Locale defaultLocale = Locale.getDefault();

    @Before
    public void addEntries() {
        // Latin indexes give two rows under a and one under b. In kana, か and が share a row while
        // あ is in another, which shows that a voiced kana is listed with its unvoiced row.
        Entries.add("2026_01_01_00_00_01", "ant", "Ant", "small", "Hymenoptera");
        Entries.add("2026_01_01_00_00_02", "aphid", "Aphid", "sap", "Hemiptera");
        Entries.add("2026_01_01_00_00_03", "bee", "Bee", "honey", "Hymenoptera");
        Entries.add("2026_01_01_00_00_04", "かまきり", "カマキリ", "mantis", "Mantodea");
        Entries.add("2026_01_01_00_00_05", "がが", "ガ", "moth", "Lepidoptera");
        Entries.add("2026_01_01_00_00_06", "あり", "アリ", "ant", "Hymenoptera");
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    /** Opens the index from the main screen and starts the tab's activity as the tab host would. */
    static IndexDBDisplay openTab(String tag) throws Exception {
        Intent intent = IllustratedReferenceBookTest.open(R.id.Button01);
        Class<? extends TabActivity> tabs =
                Class.forName(intent.getComponent().getClassName()).asSubclass(TabActivity.class);
        TabActivity book = Robolectric.buildActivity(tabs, intent).setup().get();
        TabHost tabHost = book.getTabHost();
        Intent content = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
        // tab1 is taken to be the tab that is current right after setup; any other tag is looked
        // up by name.
        if (!tag.equals("tab1")) {
            content = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
        }
        return Robolectric.buildActivity(IndexDBDisplay.class, content).setup().get();
    }

    /**
     * Reads titles from the adapter, so rows need not be laid out; every item must be a
     * DBListItem. DBDisplayTest uses it too.
     */
    static List<String> titles(ListView listView) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            titles.add(((DBListItem) listView.getAdapter().getItem(i)).s_title);
        }
        return titles;
    }

    @Test
    public void latinTabListsEntriesByFirstLetterAndTapOpensDetails() throws Exception {
        IndexDBDisplay tab = openTab("tab1");
        ListView list = tab.findViewById(R.id.ListView01);
        // The first Latin tab lists only the a entries, Ant and Aphid, and none of the kana rows.
        assertEquals(Arrays.asList("Ant", "Aphid"), titles(list));

        // Position 1 is Aphid, and every column of its row goes to Details as an extra.
        list.performItemClick(null, 1, 1);
        Intent details = shadowOf(tab).getNextStartedActivity();
        assertEquals(Details.class.getName(), details.getComponent().getClassName());
        assertEquals("2026_01_01_00_00_02", details.getStringExtra("FILENAME"));
        assertEquals("Aphid", details.getStringExtra("TITLE"));
        assertEquals("sap", details.getStringExtra("EXPLANATION"));
        assertEquals("Hemiptera", details.getStringExtra("CATEGORY"));
        assertEquals("aphid", details.getStringExtra("INDEX"));

        assertEquals(Arrays.asList("Bee"), titles((ListView) openTab("tab2").findViewById(R.id.ListView01)));
    }

    @Test
    public void kanaTabListsByAnyCharacterOfItsRow() throws Exception {
        // Under JAPAN the main screen opens IndexTabBook_jp, whose tab2 holds the か row and tab1
        // the あ row.
        Locale.setDefault(Locale.JAPAN);
        ListView list = openTab("tab2").findViewById(R.id.ListView01);
        assertEquals(Arrays.asList("カマキリ", "ガ"), titles(list));
        assertEquals(Arrays.asList("アリ"), titles((ListView) openTab("tab1").findViewById(R.id.ListView01)));
    }

    @Test
    public void longPressAsksAndYesDeletesRowAndPictures() throws Exception {
        File picture = Entries.picture("2026_01_01_00_00_01.jpg", Color.RED);
        File extra = Entries.picture("2026_01_01_00_00_01/2026_01_02_00_00_00.jpg", Color.BLUE);
        IndexDBDisplay tab = openTab("tab1");
        ListView list = tab.findViewById(R.id.ListView01);

        // Position 0 is Ant, the owner of the pictures. No is pressed first, so the row and the
        // pictures must survive.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, Entries.rows().size());
        assertTrue(picture.exists());

        // Yes then removes the row, the main picture, the extra picture and its folder.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, Entries.rows().size());
        assertFalse(picture.exists());
        assertFalse(extra.exists());
        assertFalse(extra.getParentFile().exists());
        // Looked up again so that the check sees the list the activity shows after the deletion.
        list = tab.findViewById(R.id.ListView01);
        assertEquals(Arrays.asList("Aphid"), titles(list));
    }

    @Test
    public void menuChangeOpensTheOtherAlphabetAndFinishes() throws Exception {
        // Each pair gives a locale and the tab book that Change should open: English opens the
        // kana book, Japanese the Latin one.
        for (String[] c : new String[][] {{"en", IndexTabBook_jp.class.getName()}, {"ja", IndexTabBook.class.getName()}}) {
            Locale.setDefault(c[0].equals("ja") ? Locale.JAPAN : Locale.US);
            IndexDBDisplay tab = openTab("tab1");
            // The menu callbacks are called by hand on a RoboMenu so that item 0 can be found and
            // selected.
            RoboMenu menu = new RoboMenu(tab);
            tab.onCreateOptionsMenu(menu);
            tab.onPrepareOptionsMenu(menu);
            assertEquals(tab.getText(R.string.change), menu.findItem(0).getTitle());

            tab.onMenuItemSelected(0, menu.findItem(0));
            assertEquals(c[1], shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
            // Change also finishes the current list, so it does not stay behind the new tab book.
            assertTrue(tab.isFinishing());
        }
    }
}
