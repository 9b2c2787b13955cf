/*
 * Robolectric tests that reach BackUp as a user does, with a long press on the main screen, then
 * press its buttons and check the CSV file in the shared picture folder, the database rows and the
 * toasts. Entries seeds the rows and reads them back. Import tests run export first so that there
 * is a file to read. The tests cover column order and sorting on export, quoting and skipped short
 * lines on import, import adding only missing rows, and opening Method.
 */
package ralbevel.android.insectillustratedreferencebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** BackUp from a long press on the main screen's Button04: export, import and Method. */
@RunWith(RobolectricTestRunner.class)
public class BackUpTest {
    /**
     * Export writes this file and import reads it; the folder is the one Entries.folder() creates.
     */
    private final File csv = new File(Entries.folder(), "insect_backup.csv");

    /**
     * Builds BackUp from the intent that the long press on Button04 started, so it depends on
     * which button and gesture open BackUp.
     */
    static BackUp openBackUp() throws Exception {
        Activity main = IllustratedReferenceBookTest.launch();
        main.findViewById(R.id.Button04).performLongClick();
        return Robolectric.buildActivity(BackUp.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Idling the main looper runs any work the click posted, such as showing a toast, before the
     * assertions look.
     */
    private void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Inserted in reverse order, so the expected Ant-before-Bee order in the file can only come
     * from sorting.
     */
    private void addEntries() {
        Entries.add("2026_01_01_00_00_02", "bee", "Bee", "honey", "Hymenoptera");
        Entries.add("2026_01_01_00_00_01", "ant", "Ant", "small", "Hymenoptera");
    }

    @Test
    public void exportWritesHeaderAndARowPerEntryAndSaysWhere() throws Exception {
        addEntries();
        BackUp backUp = openBackUp();
        press(backUp, R.id.Button01);

        // The file puts the index fourth, after the explanation, although rows are stored with the
        // index second.
        assertEquals(Arrays.asList("File name,Title,Explanation,Index,Category",
                        "2026_01_01_00_00_01,Ant,small,ant,Hymenoptera",
                        "2026_01_01_00_00_02,Bee,honey,bee,Hymenoptera"),
                Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8));
        assertEquals(backUp.getString(R.string.exported), ShadowToast.getTextOfLatestToast());
        // The first toast shown has a custom view, and its TextView04 holds only the bare file
        // name, not a path.
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        TextView name = toasts.get(0).getView().findViewById(R.id.TextView04);
        assertEquals("insect_backup.csv", name.getText().toString());
    }

    @Test
    public void exportWithNoRowsSaysSoAndWritesNothing() throws Exception {
        // With no rows, export writes no file and shows data_info instead.
        press(openBackUp(), R.id.Button01);
        assertFalse(csv.exists());
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.data_info)));
    }

    @Test
    public void exportThatCannotWriteTheFileDoesNotSayItWasSaved() throws Exception {
        addEntries();
        // A directory at the CSV's path makes the file impossible to open for writing, so the
        // success toast must not appear.
        csv.mkdirs();
        press(openBackUp(), R.id.Button01);
        assertFalse(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.exported)));
    }

    @Test
    public void importReadsBackCommasLineBreaksQuotesAndEmptyFieldsAndSkipsAShortLine() throws Exception {
        // A single row carries every CSV hazard: quotes in the title, a comma and a line break in
        // the explanation, and an empty category.
        Entries.add("2026_01_01_00_00_03", "stag", "Stag \"beetle\"", "big, with jaws\nand horns", "");
        BackUp backUp = openBackUp();
        press(backUp, R.id.Button01);
        // After the table is emptied, any row present later must have come from the import.
        SQLiteDatabase db = new DBHelper(backUp).getWritableDatabase();
        db.delete("product", null, null);
        db.close();
        String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        // This offset falls just past the header's line break, so the spliced line becomes the
        // first data line.
        int body = text.indexOf('\n') + 1;
        // The spliced line has two fields where five are expected; the import skips it, and the
        // count of one shows it was not counted.
        Files.write(csv.toPath(), (text.substring(0, body) + "2026_01_01_00_00_09,short\n" + text.substring(body))
                .getBytes(StandardCharsets.UTF_8));

        press(backUp, R.id.Button02);
        // The toast joins the count, case_count, an ideographic space and imported, with no other
        // separator.
        assertEquals("1" + backUp.getString(R.string.case_count) + "　" + backUp.getString(R.string.imported),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("2026_01_01_00_00_03:stag:Stag \"beetle\":big, with jaws\nand horns:"), Entries.rows());
    }

    @Test
    public void importAddsTheMissingRowsOnceAndCountsThem() throws Exception {
        BackUp backUp = openBackUp();
        press(backUp, R.id.Button02);
        assertEquals("no file", backUp.getString(R.string.data_info), ShadowToast.getTextOfLatestToast());

        addEntries();
        press(backUp, R.id.Button01);
        SQLiteDatabase db = new DBHelper(backUp).getWritableDatabase();
        // Deleting one of the two exported rows leaves exactly one to restore, while the ant row
        // still present must not be doubled.
        db.delete("product", "filename = ?", new String[] {"2026_01_01_00_00_02"});
        db.close();

        press(backUp, R.id.Button02);
        assertEquals("1" + backUp.getString(R.string.case_count) + "　" + backUp.getString(R.string.imported),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("2026_01_01_00_00_01:ant:Ant:small:Hymenoptera",
                "2026_01_01_00_00_02:bee:Bee:honey:Hymenoptera"), Entries.rows());

        // A second import finds nothing missing, shows import_data_info and adds no duplicate.
        press(backUp, R.id.Button02);
        assertEquals(backUp.getString(R.string.import_data_info), ShadowToast.getTextOfLatestToast());
        assertEquals(2, Entries.rows().size());
    }

    @Test
    public void methodExplainsBackup() throws Exception {
        BackUp backUp = openBackUp();
        press(backUp, R.id.Button03);
        Intent intent = shadowOf(backUp).getNextStartedActivity();
        Method method = Robolectric.buildActivity(Method.class, intent).setup().get();
        // Method inherits Help's code-built views, so the text is reached through the content
        // frame, its ScrollView and its only child.
        ScrollView content = (ScrollView) ((ViewGroup) method.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().contains("insect_backup.csv"));
    }
}
