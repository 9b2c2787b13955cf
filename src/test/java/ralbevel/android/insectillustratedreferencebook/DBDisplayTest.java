/*
 * Robolectric tests for DBDisplay, opened through the main screen's Button02 after the permissions
 * are granted. Setup seeds four rows whose index order differs from their filename order. Each
 * test then drives the list, the per-field search buttons, undo, details and the long-press delete
 * dialog. Results are read back through IndexTest.titles and Entries.rows.
 */
package ralbevel.android.insectillustratedreferencebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The database list from the main screen's Button02: list, search, details and delete. */
@RunWith(RobolectricTestRunner.class)
public class DBDisplayTest {
    private DBDisplay display;

    @Before
    public void openFromMainScreen() throws Exception {
        // Inserted out of index order, so the listed order Ant, Bee, Beetle, Mantis shows that the
        // list is sorted by index. Only the mantis and bee explanations contain "ee", for the
        // wildcard search.
        Entries.add("2026_01_01_00_00_01", "mantis", "Mantis", "green hunter", "Mantodea");
        Entries.add("2026_01_01_00_00_02", "bee", "Bee", "sweet honey", "Hymenoptera");
        Entries.add("2026_01_01_00_00_03", "ant", "Ant", "small worker", "Hymenoptera");
        Entries.add("2026_01_01_00_00_04", "beetle", "Beetle", "hard wings", "Coleoptera");
        Intent intent = IllustratedReferenceBookTest.open(R.id.Button02);
        display = Robolectric.buildActivity(DBDisplay.class, intent).setup().get();
    }

    private List<String> listed() {
        return IndexTest.titles((ListView) display.findViewById(R.id.ListView01));
    }

    /**
     * Each search field has its own button; this sets one field's text and clicks only that
     * field's button.
     */
    private void search(int field, int button, String text) {
        ((EditText) display.findViewById(field)).setText(text);
        display.findViewById(button).performClick();
    }

    @Test
    public void listsAllByIndexAndSearchesEachField() {
        List<String> all = Arrays.asList("Ant", "Bee", "Beetle", "Mantis");
        assertEquals(all, listed());

        search(R.id.e_title, R.id.b_title, "Bee");
        assertEquals(Arrays.asList("Bee"), listed());

        // A leading % makes the search a pattern. Each search starts again from the whole table:
        // Mantis comes back even though the title search had shown only Bee.
        search(R.id.e_explanation, R.id.b_explanation, "%ee%");
        assertEquals(Arrays.asList("Bee", "Mantis"), listed());
        search(R.id.e_explanation, R.id.b_explanation, "ee%");
        assertEquals("without a leading % the text is matched exactly", Arrays.asList(), listed());

        search(R.id.e_category, R.id.b_category, "Hymenoptera");
        assertEquals(Arrays.asList("Ant", "Bee"), listed());
        // The empty title search leaves the category result from the previous search in place.
        search(R.id.e_title, R.id.b_title, "");
        assertEquals("an empty field changes nothing", Arrays.asList("Ant", "Bee"), listed());

        // Undo clears the text fields left by earlier searches as well as restoring the full list.
        display.findViewById(R.id.undo).performClick();
        assertEquals(all, listed());
        assertEquals("", ((EditText) display.findViewById(R.id.e_category)).getText().toString());
        assertEquals("", ((EditText) display.findViewById(R.id.e_explanation)).getText().toString());
    }

    @Test
    public void tappedRowFillsFieldsAndDetailsOpensIt() {
        display.findViewById(R.id.details).performClick();
        assertNull("nothing is opened before a row is picked", shadowOf(display).getNextStartedActivity());

        ListView list = display.findViewById(R.id.ListView01);
        // Position 3 in the index-sorted list is Mantis, which holds the first filename. The
        // FILENAME extra therefore follows the picked list row, not the filename order.
        list.performItemClick(null, 3, 3);
        assertEquals("Mantis", ((EditText) display.findViewById(R.id.e_title)).getText().toString());
        assertEquals("green hunter", ((EditText) display.findViewById(R.id.e_explanation)).getText().toString());
        assertEquals("Mantodea", ((EditText) display.findViewById(R.id.e_category)).getText().toString());

        display.findViewById(R.id.details).performClick();
        Intent details = shadowOf(display).getNextStartedActivity();
        assertEquals(Details.class.getName(), details.getComponent().getClassName());
        assertEquals("2026_01_01_00_00_01", details.getStringExtra("FILENAME"));
        assertEquals("Mantis", details.getStringExtra("TITLE"));
        assertEquals("mantis", details.getStringExtra("INDEX"));

        display.findViewById(R.id.undo).performClick();
        display.findViewById(R.id.details).performClick();
        assertNull("undo forgets the picked row", shadowOf(display).getNextStartedActivity());
    }

    @Test
    public void longPressYesDeletesRowPictureAndFolder() throws Exception {
        // The main picture is filename.jpg, and extra pictures sit in a folder named after the
        // filename; deleting the row must remove both.
        File picture = Entries.picture("2026_01_01_00_00_02.jpg", Color.YELLOW);
        File extra = Entries.picture("2026_01_01_00_00_02/2026_01_03_00_00_00.jpg", Color.BLACK);
        ListView list = display.findViewById(R.id.ListView01);

        // Position 1 in the index-sorted list is Bee, the row that owns the pictures made above.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs anything the Yes button posted before the list and the files are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Ant", "Beetle", "Mantis"), listed());
        assertEquals(3, Entries.rows().size());
        assertFalse(picture.exists());
        // The parent folder is checked too, which shows that the whole folder of extra pictures
        // goes, not just its file.
        assertFalse(extra.getParentFile().exists());
    }
}
