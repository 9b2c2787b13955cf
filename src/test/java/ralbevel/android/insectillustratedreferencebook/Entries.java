/*
 * Writes straight to the app's product table through DBHelper and to the picture folder on
 * external storage, so tests can seed rows and pictures without the UI and read back what the app
 * changed. Each method opens its own database and closes it before returning.
 */
package ralbevel.android.insectillustratedreferencebook;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Rows and picture files laid down the way Register and AddRegister store them. */
final class Entries {

    /**
     * Created on every call, so callers can write into it at once; an existing folder is left as
     * it is.
     */
    static File folder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "IllustratedReferenceBook");
        folder.mkdirs();
        return folder;
    }

    /**
     * Column names must match the product table that DBHelper creates; the index goes into
     * kana_index.
     */
    static void add(String filename, String index, String title, String explanation, String category) {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put("filename", filename);
        val.put("kana_index", index);
        val.put("title", title);
        val.put("explanation", explanation);
        val.put("category", category);
        db.insert("product", null, val);
        db.close();
    }

    /** Writes a solid picture as a JPEG: the main picture is name.jpg, an extra one folder/x.jpg. */
    static File picture(String path, int color) throws Exception {
        File file = new File(folder(), path);
        // Creates the entry's folder when the path names an extra picture, such as a path of the
        // form filename/x.jpg.
        file.getParentFile().mkdirs();
        // Sixteen pixels square is enough for the sampled pixel, and quality 100 keeps the colour
        // error small.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Each row as "filename:index:title:explanation:category", in filename order. */
    static List<String> rows() {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // Ordered by filename, so comparisons do not depend on insertion order.
        Cursor c = db.rawQuery("select filename, kana_index, title, explanation, category from product order by filename", null);
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + ":" + c.getString(1) + ":" + c.getString(2) + ":" + c.getString(3) + ":" + c.getString(4));
        }
        c.close();
        db.close();
        return rows;
    }

    /** True when the color is within a JPEG's rounding of the expected one. */
    static boolean near(int expected, int actual) {
        // Checks blue, green and red in turn with shifts 0, 8 and 16, and ignores alpha. Each
        // channel may differ by up to 8, so 255 read back as 250 still passes.
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }
}
