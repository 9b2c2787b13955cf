/*
 * Shows one stored insect entry for editing and writes the changes back. onCreate reads the
 * filename, index, title, explanation and category from the launching intent's extras. It shows
 * the matching JPEG from external storage, scaled to a square as wide as the display, and fills
 * four edit fields. The first button copies the fields into the instance fields, saves them to the
 * preferences file and calls update, which writes them to the product row with that filename; the
 * result code then goes to the caller. The second button closes without saving, and the back key
 * is swallowed.
 */
package ralbevel.android.insectillustratedreferencebook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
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

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

public class Rewriting extends Activity{
	public static final String PREFERENCES_FILE_NAME = "PreferencesFile";
	public static final String SOFT_NAME = "IllustratedReferenceBook";
	public static final String SOFT_NAME_DIRECTORY = "/" + SOFT_NAME + "/";
	private static final String DB_TABLE = "product";
//  入力用Editテキスト
	private EditText mEditText0;
	private EditText mEditText1;
	private EditText mEditText2;
	private EditText mEditText3;
//  イメージビュー
	private ImageView mImageView1;
	// ファイル名
	private String filename;
	// 日本語名
	private String title;
	// 解説
	private String explanation;
	// 名前種別（昆虫の種類上区別）
	private String category;
	// 索引
	private String index;

	private Button button1;
	private Button button2;

	/**
	 * Created once in onCreate; db is opened and closed again on each update call.
	 */
	DBHelper helper = null;
	SQLiteDatabase db = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, even though the layout starts with
		// edit fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// requestWindowFeature must run before setContentView, or Android throws; the icon can
		// only be set after the layout exists.
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.register);
		this.setFeatureDrawableResource(
				Window.FEATURE_LEFT_ICON,
				R.drawable.ic_launcher );

		helper = new DBHelper(Rewriting.this);

        WindowManager windowmanager =
            (WindowManager)getSystemService(WINDOW_SERVICE);

        Display disp = windowmanager.getDefaultDisplay();

        // Used for both sides of the shown bitmap: a 720 px wide display gives a 720×720 ARGB_8888
        // bitmap of 720·720·4 = 2,073,600 bytes.
        int width = disp.getWidth();

		// Extendedデータを受け取る
		Bundle extras = getIntent().getExtras();

		// Without extras all five fields stay null and are passed on to the image load and the
		// edit fields as they are.
		if (extras != null) {
			filename = extras.getString("FILENAME");
			title = extras.getString("TITLE");
			explanation = extras.getString("EXPLANATION");
			category = extras.getString("CATEGORY");
			index = extras.getString("INDEX");
			}

		// イメージビューの表示
		mImageView1 = (ImageView) findViewById(R.id.ImageView01);
		mImageView1.setImageBitmap(resizeBitmap(imageCreate(filename),width,width));

		mEditText0 = (EditText)findViewById(R.id.EditText00);
		mEditText1 = (EditText)findViewById(R.id.EditText01);
		mEditText2 = (EditText)findViewById(R.id.EditText02);
		mEditText3 = (EditText)findViewById(R.id.EditText03);
		mEditText0.setText(index);
		mEditText1.setText(title);
		mEditText2.setText(explanation);
		mEditText3.setText(category);

		button1 = (Button)findViewById(R.id.Button01);
		button1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				// The fields are overwritten here because update reads these instance fields, not
				// the edit texts, so this must happen before update runs.
				index = mEditText0.getText().toString();
				title = mEditText1.getText().toString();
				explanation = mEditText2.getText().toString();
				category = mEditText3.getText().toString();

				// 環境設定ファイルを読み込む
				SharedPreferences settings = getSharedPreferences( PREFERENCES_FILE_NAME, MODE_PRIVATE );
				// 環境設定ファイルを編集可能な形式にする
				SharedPreferences.Editor editor = settings.edit();
				// 編集する
				editor.putString( "FILENAME", filename );
				// These keys are written and committed before the database update, so the
				// preferences file holds the edited values even when update returns false.
				editor.putString( "INDEX", index );
				editor.putString( "TITLE", title );
				editor.putString( "EXPLANATION", explanation );
				editor.putString( "CATEGORY", category );
				// 編集結果を環境設定ファイルに保存
				editor.commit();

				// The result is set before finish() so the caller receives RESULT_OK together with
				// the original intent and its extras; an update that failed returns
				// RESULT_CANCELED, and the caller keeps showing the old values.
				Rewriting.this.setResult(update(filename) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, getIntent());

				finish();
			}
			});

		button2 = (Button)findViewById(R.id.Button02);
		button2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Rewriting.this.finish();
			}
			});
	}

	/**
	 * The parameter is both the where argument and the filename value written, so the key column
	 * keeps its value. The row count from db.update is ignored, so a filename that matches no row
	 * still returns true.
	 */
	public Boolean update(String filename) {

		db = helper.getWritableDatabase();

        try {
            db.beginTransaction();

            ContentValues val = new ContentValues();
            val.put("filename", filename);
            val.put("category",category);
            val.put("title",title);
            val.put("explanation",explanation);
            val.put("kana_index",index);

            db.update(DB_TABLE, val,"filename=?",new String[]{filename} );

            // Marking the transaction successful before endTransaction is what commits it; without
            // this call endTransaction rolls the update back.
            db.setTransactionSuccessful();
	        db.endTransaction();

        } catch (Exception e) {
	        // After an exception the transaction is ended here, and false tells of the failed write.
	        if(db.inTransaction()) db.endTransaction();
	        db.close();
	        return false;
        }
        db.close();
		return true;
	}

// 外部ストレージの画像を読み込む
	public Bitmap imageCreate(String fileName) {
	    // A missing file, a read error, an undecodable image or an OutOfMemoryError all leave this
	    // null, so callers get null instead of an exception.
	    Bitmap bitmap = null;
		// 外部に保存されている画像を読み込む
	    try (FileInputStream myFIS = new FileInputStream(
	        	Environment.getExternalStorageDirectory().getPath()
	        	+ SOFT_NAME_DIRECTORY + fileName + ".jpg" )) {
	        // The buffer is sized by available() and filled by one read, then decoded from memory.
	        byte[] readBytes = new byte[myFIS.available()];
			myFIS.read(readBytes);
	        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(readBytes));

	    } catch (Exception e) {

	    } catch (OutOfMemoryError e) {
	    }
	    return bitmap;
	}
	  /**
	   * Bitmapを指定したSizeにResizeし、Bitmapオブジェクトを返します。
	   *
	   * @param  bmp    Original Bitmap
	   * @param  w      resize width
	   * @param  h      resize height
	   * @return resized Bitmap
	   */
	  public Bitmap resizeBitmap(Bitmap bmp, int w, int h) {
	    Bitmap bitmap = null;
	    try {
	      bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

	      // BitmapDrawableで描画し、targetに書き込み
	      Canvas canvas = new Canvas(bitmap);
	      BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
	      // Bounds of w×h stretch the source to fill the target without keeping its aspect ratio:
	      // an 800×600 photo drawn at 720×720 is squeezed horizontally and stretched vertically.
	      drawable.setBounds(0, 0, w, h);
	      drawable.draw(canvas);
	    } catch(OutOfMemoryError e) {
	        // When the new bitmap cannot be allocated, the unscaled original is returned instead.
	        bitmap = bmp;
	    }
	    return bitmap;
	  }

	  /***********************
	  * キーイベント処理
	  ***********************/
	 @Override
	 public boolean dispatchKeyEvent(KeyEvent event) {
	     boolean status = false;

	     switch(event.getKeyCode()) {
	     case KeyEvent.KEYCODE_BACK:
	     	 status = onKeyEventBack(event);
	     	 break;
	     default:
	         break;
	     }

	     // Returning true stops dispatch; every other key, and any key the handler declines, goes
	     // to the default handling.
	     return (status) ? true : super.dispatchKeyEvent(event);
	 }

	/**
	 * Always true, so the back key never closes this screen; only the two buttons call finish.
	 */
	private boolean onKeyEventBack(KeyEvent event) {
		return true;
	}

	protected void onDestroy() {
		super.onDestroy();
	}
}
