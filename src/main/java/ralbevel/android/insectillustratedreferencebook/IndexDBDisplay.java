/*
 * Lists the product table rows whose kana_index begins with any character of the INITIAL extra,
 * each with the image stored under its filename. onCreate and onResume read INITIAL and call
 * display(), which rebuilds the adapter from fresh queries; it runs again on return from Details
 * and after a deletion. A confirmed long press removes the filename's rows through
 * delete_filename() and then its files through Delete() and getFileName(). The menu opens the tab
 * book for the other alphabet and closes this screen.
 */
package ralbevel.android.insectillustratedreferencebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class IndexDBDisplay extends Activity{
// 初期化
	private static final String DB_TABLE = "product";
	Boolean t = false;
	DBHelper helper = null;
	SQLiteDatabase db = null;
	TextView text;
	private ListView listView;
	Boolean fstock = false;
	/**
	 * Fields of the last tapped row; filename is also overwritten by each confirmed delete.
	 */
	String filename = "";
	String category = "";
	/**
	 * Characters to list, one query each; reread from the INITIAL extra in onCreate and onResume.
	 */
	String initial = "";
	String index = "";
	/**
	 * Set from check() on the first character of initial; chooses which tab book the menu opens.
	 */
	Boolean fjapanese = false;
    private DBListItemAdapter adapter;
    private FrameLayout mFrameLayout;
	private LinearLayout mLinearLayout;
	private LayoutInflater mInflater;
	float screenAspectRatio;
	int screenWidth;			//Screen width
	int screenHeight;
	public final static String SOFT_NAME_DIRECTORY = "/IllustratedReferenceBook/";
	public final static String PREFERENCES_FILE_NAME = "PreferencesFile";
	public final static String SOFT_NAME = "IllustratedReferenceBook";

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFrameLayout = new FrameLayout(this);

        mInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLinearLayout = (LinearLayout) mInflater.inflate(R.layout.hiraganadbdisplay, null, true);
        mFrameLayout.addView(mLinearLayout);

        // Window features must be requested before setContentView; the left icon drawable is set
        // after it.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);

        setContentView(mFrameLayout);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);

        Bundle extras = getIntent().getExtras();
		if (extras != null) {
			initial = extras.getString("INITIAL");
		}
		Log.d("initial", initial);

		// initial needs at least one character here because substring(0,1) reads it; "a" gives
		// false and "あいうえお" gives true.
		fjapanese = check(initial.substring(0,1));

        text = (TextView) mLinearLayout.findViewById(R.id.text);

        helper = new DBHelper(this);

        mLinearLayout.setBackgroundColor(Color.LTGRAY);

        // display() must run before the listeners below are attached, since it is what assigns
        // listView.
        display();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                // タップされた行のデータを表すオブジェクト
                ListView listView = (ListView) parent;
                DBListItem item = (DBListItem) listView.getItemAtPosition(position);
                // ファイル名を取得
                filename = item.s_filename;
                category = item.s_category;
                index = item.s_index;
                // 呼び出し先のactivity
				Intent intent = new Intent(IndexDBDisplay.this, Details.class);

				if(filename.length() != 0){ // 未記入データなら処理しない
	                // filenameをattach
					intent.putExtra("FILENAME", filename);
					// Details gets the row's text fields with the filename; request code 0 makes
					// onActivityResult rebuild the list when it returns.
					intent.putExtra("TITLE", item.s_title);
					intent.putExtra("EXPLANATION", item.s_explanation);
					intent.putExtra("CATEGORY", category);
					intent.putExtra("INDEX", index);

	                // 呼び出し先のactivityを起動
	        		startActivityForResult(intent, 0);
				}
			}

        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
                // タップされた行のデータを表すオブジェクト
                ListView listView = (ListView) parent;
                final DBListItem item = (DBListItem) listView.getItemAtPosition(position);

                new AlertDialog.Builder(IndexDBDisplay.this)
                .setTitle(getText(R.string.delete))
                .setMessage(getText(R.string.delete_q))
                .setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int whichButton) {
                        // データ削除
                    	filename = item.s_filename;
                        // Rows go before files, and display() rereads the table so the entry drops
                        // from the list.
                        delete_filename(filename);
                        // データ削除
                        Delete(filename);
                        // 再表示
            	        display();
                    }
                }).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();

                    // Returning true consumes the long press so the tap listener does not also
                    // fire.
                    return true;

			}

        		});
        // キャッシュの色を100%透明にする.※リストの背景を透過するための対策
		listView.setCacheColorHint(Color.TRANSPARENT);

    }

    /**
     * Treats s as Japanese when Shift_JIS encodes it in more than one byte: "b" is one byte and
     * gives false, "か" is two and gives true. An unsupported encoding also yields false.
     */
    public Boolean check(String s){
    	Boolean t = false;
    	byte[] b;

    	try {
			b = s.getBytes("shift-jis");
			if(b.length > 1){
				t = true;
			}else{
				t = false;
			}
		} catch (UnsupportedEncodingException e) {
			t = false;
		}
    	return t;
    }

    // データ削除と再表示
    public void delete_filename(String filename){

    	// "書き込み可能な"データベースを取得
    	db = helper.getWritableDatabase();

    	try{
    		// The delete runs in a transaction; if it throws, the catch ends the transaction.
    		db.beginTransaction();
    		db.delete(DB_TABLE, "filename=?",new String[]{filename});
    		db.setTransactionSuccessful();
    		db.endTransaction();
    	}catch(Exception e){
    		if(db.inTransaction()) db.endTransaction();
    	}

    	// delete_filename() and display() each open a connection from helper and close it before
    	// returning.
    	db.close();
    }

    // タイトルを表示
    public void display(){
		// リストデータを用意する
        List<DBListItem> list = new ArrayList<DBListItem>();

    	// "書き込み可能な"データベースを取得
    	db = helper.getWritableDatabase();

    	try{
    		db = helper.getReadableDatabase();

    		// 問い合わせ先指定
    		String s_column = "filename, title, explanation, kana_index, category";
    		String[]columns = s_column.split(", ");
    		// Results are appended per character, so they are grouped in the order of initial and
    		// sorted by kana_index within each group. "やゆよ" runs three queries with "や%", "ゆ%" and
    		// "よ%"; a single letter like "a" runs one, and SQLite LIKE ignores ASCII case.
    		for (int i=0;initial.length()>i;i++){
        		String selection = "kana_index like ?";
        		String[] selectionArgs = new String[]{initial.substring(i,i+1)+"%"};
        		Log.d("selectionArgs", selectionArgs[0]);
   			 	// 問い合わせ
        		Cursor c = db.query(DB_TABLE, columns, selection, selectionArgs, null, null, "kana_index");
        		// 結果の表示
        		while(c.moveToNext()){
        			DBListItem item = new DBListItem();
        			// Column indexes follow s_column: 0 filename, 1 title, 2 explanation, 3
        			// kana_index, 4 category.
        			item.image = imageCreate(c.getString(0));
        			item.s_filename = c.getString(0);
        			item.s_title = c.getString(1);
        			item.s_explanation = c.getString(2);
        			item.s_index = c.getString(3);
        			item.s_category = c.getString(4);
    				list.add(item);
        		}
        		c.close();
    		}

    		// ListViewに表示する項目を扱うAdapter
   	        adapter = new DBListItemAdapter(this, 0, list);
   	        // レイアウトで設置したListView
   	        listView = (ListView) mLinearLayout.findViewById(R.id.ListView01);
   	        // ListViewにアダプターを設定
   	        listView.setAdapter(adapter);

    	}catch(Exception e){
    	}

    	// An exception anywhere above skips the new adapter, leaving the list as it was; the
    	// database is still closed here.
    	db.close();

    }

    // 画像とってくるだけ
    public Bitmap imageCreate(String filename){
		// Returns null when the .jpg is missing or unreadable, or when decoding fails or runs out
		// of memory.
		Bitmap bitmap;
		bitmap = null;

		try(FileInputStream myFIS =
				new FileInputStream(
					Environment.getExternalStorageDirectory().getPath()
					+ SOFT_NAME_DIRECTORY + filename + ".jpg")){
			// The buffer is sized from available(), which for a local file is usually the whole
			// length; a short read still decodes whatever bytes arrived.
			final byte[] readBytes = new byte[myFIS.available()];
			myFIS.read(readBytes);
			bitmap =
				BitmapFactory.decodeStream
					(new ByteArrayInputStream(readBytes));
		}catch(Exception | OutOfMemoryError e){
		}

		return bitmap;
    }

    // ファイル削除　jpgファイルとディレクトリを削除
    public void Delete(String filename){
        // Deletes the entries directly inside the folder named filename, then filename.jpg, then
        // the folder itself.
        File          f_File;
        List<String>  s_ListData= new ArrayList<String>();

        // ファイルのリストを取ってくる
        f_File = new File(
        		Environment.getExternalStorageDirectory().getPath() + SOFT_NAME_DIRECTORY);

        s_ListData = getFileName(f_File.getAbsolutePath() + "/" + filename );

        // Null means the folder is absent or unreadable; the .jpg and folder deletions below still
        // run.
        if (s_ListData!=null){
		// 該当ファイルを削除
	        for(int i = 0; i < s_ListData.size(); i++){
	           f_File = new File(s_ListData.get(i));
	           try {
	        	   f_File.delete();
	           }catch (Exception e) {
	           }
	        }
        }

        // 該当ファイルを削除
        f_File = new File(
            Environment.getExternalStorageDirectory().getPath() +
            SOFT_NAME_DIRECTORY + filename + ".jpg" );
           try {
         	   f_File.delete();
            }catch (Exception e) {
            }
        // 該当ディレクトリを削除
        f_File = new File(
            Environment.getExternalStorageDirectory().getPath() +
            SOFT_NAME_DIRECTORY + filename );
            // Done last, because File.delete does not remove a directory that still has entries.
            try {
          	   f_File.delete();
             }catch (Exception e) {
             }
    }

    // ファイルのリストを取ってくる
    public  List<String> getFileName(String path){
        // Returns the full path of each direct entry of path, without recursion, or null when path
        // is not a listable directory; an empty directory gives an empty list.
        List<String>  s_ListData= new ArrayList<String>();
        String[]      s_FileList ;
        File          f_File;
        File          f_SubFile;


        f_File = new File(path);
        if (f_File.list()==null){
        	s_ListData = null;
        }else{
            s_FileList = f_File.list();

            for(int i=0; i< s_FileList.length ;i++){
               f_SubFile = new File(f_File.getPath() + "/" + s_FileList[i]);
                  s_ListData.add(f_SubFile.toString());
            }
        }
        return   s_ListData;
    }

 	protected void onActivityResult(int requestCode, int resultCode, Intent data){
			 switch(requestCode){
			      case(0):
			        	display();
			}
	}

	/**
	 * Runs after onCreate too, so the list is rebuilt each time the activity resumes.
	 */
	protected void onResume() {	// アクティビティが開始するときの処理
		super.onResume();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			initial = extras.getString("INITIAL");
		}
		Log.d("initial", initial);
		display();
    }

    protected void onPause() {	// アクティビティが停止する直前の処理
		super.onPause();
    }

    // メニュー作成
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// menu.add(グループ, ID, 順番, タイトル);
		menu.add(0,0,0,getText(R.string.change));
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// コマンドの有効・無効を設定
		menu.findItem(0).setEnabled(true);
		return true;
	}

	@Override
	// メニューが選択されたときの処理
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		// 選択されたメニュー
		switch(item.getItemId()){
			// Multi-byte initials open the letter book IndexTabBook and single-byte ones the kana
			// book IndexTabBook_jp; finish() then closes this list.
			case 0: // 検索する index bookへ
				Intent intent;
		        if(fjapanese){ // 日本語の場合
		        	intent = new Intent(IndexDBDisplay.this, IndexTabBook.class);
		        	startActivityForResult(intent, 0);
		        }else{
		        	intent = new Intent(IndexDBDisplay.this, IndexTabBook_jp.class);
		        	startActivityForResult(intent, 0);
		        }
				finish();
				break;
		}
		return true;
	}
}
