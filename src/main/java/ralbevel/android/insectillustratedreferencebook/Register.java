/*
 * A form screen for adding one entry. It shows microscope.jpg from the app folder on external
 * storage, stretched to a square as wide as the display, and reads four text fields with their
 * commas stripped. On confirm it inserts a row into the product table, keyed by a timestamp name.
 * After a successful insert it copies the photo's bytes to a file with that same name, and deletes
 * the row again if the copy fails. The result code sent back to the caller reflects both steps,
 * and the back key is consumed so that only the two buttons close the screen.
 */
package ralbevel.android.insectillustratedreferencebook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class Register extends Activity {
    public static final String SOFT_NAME = "IllustratedReferenceBook";
    /**
     * Slashes on both sides let this be put straight between the external-storage root and a file
     * name, as in root + "/IllustratedReferenceBook/" + "microscope.jpg".
     */
    public static final String SOFT_NAME_DIRECTORY = "/" + SOFT_NAME + "/";
    private static final String DB_TABLE = "product";
    private Button button1;
    private Button button2;
    private ImageView mImageView1;

    private EditText mEditText0;
    private EditText mEditText1;
    private EditText mEditText2;
    private EditText mEditText3;
    /**
     * These four fields are filled by the confirm handler just before register reads them, so
     * register depends on that order.
     */
    private String Index;
    private String Title;
    private String Explanation;
    private String Category;

    //DB接続用為のオブジェクト
    DBHelper helper = null;
    /**
     * Each method that uses the database reassigns db from getWritableDatabase and closes it
     * before returning, so no connection stays open between calls.
     */
    SQLiteDatabase db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //キーボードを非表示にする
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //タイトルバーの表示に設定
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        // requestWindowFeature has to come before setContentView, and the feature icon can only be
        // set after it, so these three calls must keep this order.
        setContentView(R.layout.register);

        //ロゴの設置
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
        //DB生成（software開いた時に既にDB既に生成している為基本的必要ない。）
        helper = new DBHelper(this);

        WindowManager windowmanager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display disp = windowmanager.getDefaultDisplay();
        int width = disp.getWidth();
        mImageView1 = (ImageView) this.findViewById(R.id.ImageView01);
        // Width is passed for both sides, so a 1080-pixel-wide display gives a 1080x1080 bitmap
        // whatever the photo's aspect ratio.
        mImageView1.setImageBitmap(resizeBitmap(imageCreate(), width, width));

        mEditText0 = (EditText) findViewById(R.id.EditText00);
        mEditText1 = (EditText) findViewById(R.id.EditText01);
        mEditText2 = (EditText) findViewById(R.id.EditText02);
        mEditText3 = (EditText) findViewById(R.id.EditText03);

        button1 = (Button) findViewById(R.id.Button01);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Each stored value has every comma removed by commaCut before it reaches the
                // database.
                Index = commaCut(mEditText0.getText().toString());
                Title = commaCut(mEditText1.getText().toString());
                Explanation = commaCut(mEditText2.getText().toString());
                Category = commaCut(mEditText3.getText().toString());

                //日付取得
                Calendar calendar = Calendar.getInstance();
                //現在の年を取得
                int year = calendar.get(Calendar.YEAR);
                //現在の月を取得
                int month = calendar.get(Calendar.MONTH) + 1; // 0 から始まっているため +1
                //現在の日を取得
                int day = calendar.get(Calendar.DATE);
                //時を取得
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                //分を取得
                int minute = calendar.get(Calendar.MINUTE);
                //秒を取得
                int second = calendar.get(Calendar.SECOND);

                //年月日時分秒をフォーマット指定
                String filename = year + "_" + String.format("%02d", month) + "_" + String.format("%02d", day) + "_" + String.format("%02d", hour) + "_" + String.format("%02d", minute) + "_" + String.format("%02d", second);
                // The row is inserted before the image copy; a row that could not be saved gets
                // no copy.
                Boolean saved = register(filename);


                // The source photo and its copy share this folder. The copy is named after the
                // timestamp with each field zero-padded, so month 3 and second 7 appear as 03 and
                // 07.
                File picturedir = new File(Environment.getExternalStorageDirectory().getPath() + SOFT_NAME_DIRECTORY);
                String dir = picturedir.getPath();

                try {
                    // The photo file takes the same timestamp name as the database row, which ties
                    // the two together. When the copy fails, the row is taken out again.
                    if (saved) data2file(file2data(dir + "/microscope.jpg"), dir + "/" + filename + ".jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                    saved = false;
                    // register has already closed the database, so it is opened again here to
                    // remove the row whose filename matches the failed copy.
                    db = helper.getWritableDatabase();
                    db.delete(DB_TABLE, "filename=?", new String[]{filename});
                    db.close();
                }

                // The calling intent is handed back with RESULT_OK, or RESULT_CANCELED when the
                // insert or the copy failed.
                setResult(saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED, getIntent());
                finish();
            }
        });

        button2 = (Button) findViewById(R.id.Button02);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaving without setResult lets the caller receive the default RESULT_CANCELED.
                finish();
            }
        });


    }

    /**
     * Builds the row from the four field values and returns true only when the insert succeeded
     * and the transaction was committed. The database is closed on both the success and the
     * failure path.
     */
    public Boolean register(String filename) {
        db = helper.getWritableDatabase();
        try {
            // トランザクション開始
            db.beginTransaction();

            // レコード追加
            ContentValues val = new ContentValues();
            val.put("filename", filename);
            val.put("category", Category);
            val.put("title", Title);
            val.put("explanation", Explanation);
            val.put("kana_index", Index);
            // insertOrThrow raises an exception on failure instead of returning -1, which is what
            // sends a rejected row into the catch.
            db.insertOrThrow(DB_TABLE, null, val);

            // トランザクション確定
            db.setTransactionSuccessful();
            // Because setTransactionSuccessful was called first, ending the transaction here
            // commits the insert.
            db.endTransaction();
        } catch (Exception ex) {
            // A failed insert ends its transaction and returns false.
            if (db.inTransaction()) db.endTransaction();
            db.close();
            return false;
        }
        db.close();
        return true;
    }

    /**
     * Removes every comma by finding the first one and splicing it out, until none is left. For
     * example, "a,,b" becomes "a,b" and then "ab". Each pass shortens the string by one, so the
     * loop always ends, and an empty string comes back unchanged.
     */
    public String commaCut(String str) {
        int pos;
        String data = str;

        while ((pos = data.indexOf(",")) != -1) {
            if (pos == 0) {
                data = data.substring(1);
            } else {
                data = data.substring(0, pos) + data.substring(pos + 1, data.length());
            }
        }

        return data;

    }

    /**
     * Reads the whole photo into a byte array sized from available() and decodes it. If the file
     * is missing, the read fails or memory runs out, the error is swallowed and null is returned.
     */
    public Bitmap imageCreate() {
        Bitmap img = null;
        try (FileInputStream myFIS = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + SOFT_NAME_DIRECTORY + "microscope.jpg")) {
            byte[] readBytes = new byte[myFIS.available()];
            myFIS.read(readBytes);
            ByteArrayInputStream myByteArray = new ByteArrayInputStream(readBytes);
            img = BitmapFactory.decodeStream(myByteArray);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        return img;
    }

    /**
     * Draws the source into a new bitmap with bounds covering the whole target, so the image is
     * stretched rather than letterboxed. At 4 bytes per pixel, 1080x1080 needs 4,665,600 bytes. If
     * that allocation runs out of memory, the unscaled source is returned instead.
     */
    public Bitmap resizeBitmap(Bitmap bmp, int windowmax_w, int windowmax_h) {
        Bitmap img;
        try {
            img = Bitmap.createBitmap(windowmax_w, windowmax_h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(img);  //キャンバス
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);   //キャンバスに書くためのドローアブルインスタンス
            drawable.setBounds(0, 0, windowmax_w, windowmax_h);
            //書き込む領域
            drawable.draw(canvas);
            //drawableの画像をcanvasに描き込む
        } catch (OutOfMemoryError e) {
            //メモリ不足の時は元の画像を返す
            img = bmp;
        }

        return img;
    }

    //---------------------------------------------------
    //	ファイルにデータを保存する
    //---------------------------------------------------
    public static void data2file(byte[] data, String fileName)  throws Exception{
        // Replaces any existing file with the whole array. On failure it closes the stream if it
        // was opened and rethrows, which lets the caller's catch delete the matching row.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
            fos.write(data);
            fos.close();
        } catch (Exception e) {
            if (fos != null) fos.close();
            throw e;
        }
    }

    //---------------------------------------------------
    //	ファイルからデータを読み込む
    //---------------------------------------------------
    public static byte[] file2data(String fileName) throws Exception {
        // Collects the file in 1024-byte chunks until read returns 0 or -1. A 2500-byte file is
        // read as 1024, 1024 and 452 bytes, then -1.
        byte[] buf = new byte[1024];
        FileInputStream fin = null;
        ByteArrayOutputStream bs = null;
        try {
            fin = new FileInputStream(fileName);
            bs = new ByteArrayOutputStream();
            while (true) {
                int size = fin.read(buf);
                if (size <= 0) break;
                bs.write(buf, 0, size);
            }
            fin.close();
            bs.close();
            return bs.toByteArray();
        } catch (Exception e) {
            // Both streams are closed quietly before the original exception is rethrown, so the
            // caller sees the first error and not a failure to close.
            try {
                if (fin != null) fin.close();
                if (bs != null) bs.close();
            } catch (Exception e2) {}
            throw e;
        }
    }

    /**
     * Creates the app folder with mkdir, which makes only one level. The path is appended directly
     * to the storage root, so it must begin with "/". Write errors are swallowed and the caller
     * gets no signal.
     */
    public void fileSave(String data, String path) {
        File stDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + SOFT_NAME);
        try {
            if (!stDir.exists()) {
                stDir.mkdir();
            }
        } catch (SecurityException e) {
        }
        //ライターからバッファにいったん保存。そこからファイルに書き出す
        BufferedWriter out = null;
        try {
            //データをBufferedWriterに渡すためのライター。FileWriterクラスはテキスト書き込み用
            FileWriter filewriter = new FileWriter(Environment.getExternalStorageDirectory().getPath() + path);
            out = new BufferedWriter(filewriter);
            out.write(data);
            //バッファに保持されているデータを書き出す
            out.flush();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                //戻るボタン押した時の設定
                handled = onKeyEventBack(event);
                break;
        }
        // Only the back key is marked handled; every other key goes on to the default dispatch.
        return handled ? true : super.dispatchKeyEvent(event);
    }

    /**
     * Returning true for every back event means the default back action never runs on this screen.
     */
    private boolean onKeyEventBack(KeyEvent event) {
        // true を返すと通常の処理がキャンセルされる
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
