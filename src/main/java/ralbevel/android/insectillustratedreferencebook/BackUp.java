package ralbevel.android.insectillustratedreferencebook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that exports the product table to insect_backup.csv in the app folder, and imports it
 * again.
 */
public class BackUp extends Activity {
	public static final String SOFT_NAME = "IllustratedReferenceBook";    //ソフト名
    public static final String SOFT_NAME_DIRECTORY = "/"+SOFT_NAME+"/";   //ソフトのファイル保存ディレクトリ名
    
    DBHelper helper = null;
    SQLiteDatabase db = null;
	private static final String DB_TABLE = "product";   //テーブル名
	
	private Button button1;
	private Button button2;
	private Button button3;
	private int import_count = 0;
	private Toast mToast; // Toast表示用
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup);
		
		helper = new DBHelper(this);
		
		button1 = (Button) findViewById(R.id.Button01);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String data = getInventory();
				// The saved-location toast is shown only when fileSave reports success.
				if(fileSave(data,"insect_backup.csv")){
					mHandler.sendEmptyMessage(0);
				}
			}
		});

		button2 = (Button) findViewById(R.id.Button02);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				import_count = 0;
				String data;
				try{
				    data = fileLoad("insect_backup.csv");
				    Log.e("バックアップ",data);
				}catch(Exception e){
					Toast.makeText(getApplicationContext(),R.string.data_info,Toast.LENGTH_SHORT).show();
					return;
				}
                // A line break inside a quoted field stays in its record.
                String[] db_data = csvSplit(data, '\n');
                // 先頭行は見出しなので飛ばす
                for(int i = 0; db_data.length > i; i++){
			        // Row 0 is the header written by getInventory; the empty piece after the last
			        // line break is no record.
			        if(i != 0 && db_data[i].length() != 0){
			           register(db_data[i]);
			        }
                }			
                // import_count is incremented inside register for each inserted row. Duplicates
                // and skipped rows are not counted.
                if(import_count > 0){
                	Toast.makeText(getApplicationContext(),String.valueOf(import_count)+getString(R.string.case_count)+ "　"+getString(R.string.imported),Toast.LENGTH_SHORT).show();
                }else{
        			Toast.makeText(getApplicationContext(),R.string.import_data_info,Toast.LENGTH_SHORT).show();
                }
			}
		});
		
		button3 = (Button) findViewById(R.id.Button03);
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        Intent intent = new Intent(BackUp.this, Method.class);
		        // Request code 3 is not handled anywhere on this screen.
		        startActivityForResult(intent,3);
			}
		});
	}
	
	/**
	 * 在庫データ取得
	 */
	public String getInventory(){
		String data = "";
		db = helper.getWritableDatabase();
		try {   
	        // This reassigns db without closing the handle from the previous line.
	        // SQLiteOpenHelper normally returns the same cached instance for both.
	        db = helper.getReadableDatabase();
            String [] from = {"filename","title","explanation","kana_index","category"};   //原本データ取得域
	        Cursor cursor = db.query(DB_TABLE,from,null,null,null,null,"filename");
	        // An empty table returns "" and no header, which fileSave treats as no data.
	        if(cursor.getCount()==0){
	        	cursor.close();
	        	db.close();
		        return data;
	        }
	        
	        // One header line, then one line per row ordered by filename. Every line has five
	        // fields in the order read back by register, each quoted by csvField when it must be.
	        data += getText(R.string.the_file_name)+","+getText(R.string.title)+","+getText(R.string.explanation)+","+getText(R.string.index)+","+getText(R.string.category)+"\n";
	        
	        while (cursor.moveToNext()) {
	        	data += csvField(cursor.getString(0))+",";	//ファイル名
	        	data += csvField(cursor.getString(1))+",";	//項目名
	        	data += csvField(cursor.getString(2))+",";	//説明
	        	data += csvField(cursor.getString(3))+",";	//カナ文字インデックス
	        	data += csvField(cursor.getString(4))+"\n";	//カテゴリ
	        }
	        cursor.close();
			} catch (Exception e) {
				//例外処理無し
			}
     
		db.close();   //DB切断
		return data;
	}
	
	/**
	 * データベースに登録
	 */
	public Boolean register(String data) {
		String[] db_data = csvSplit(data, ',');
		
		// A filename that already exists is skipped, so running the import again adds nothing.
		if(!(check(db_data[0]))){
	        return false;
		}
			db = helper.getWritableDatabase();
		try {
			db.beginTransaction();   // トランザクションを開始
			// データセット
			
			ContentValues val = new ContentValues();
			// A line with fewer than five fields throws ArrayIndexOutOfBounds from here; the catch
			// ends the transaction, and the line is not counted.
			val.put("filename", db_data[0]);
			val.put("title", db_data[1]);
			val.put("explanation", db_data[2]);
			val.put("kana_index", db_data[3]);
			val.put("category", db_data[4]);

			// INSERTを実行
			// insert()の引数はテーブル名とデータのセット
			db.insertOrThrow(DB_TABLE, null, val);

			// トランザクションの成功をマーク
			db.setTransactionSuccessful();
    		db.endTransaction();   // トランザクションの終了
    		import_count++;
		} catch (Exception e) {
			if(db.inTransaction()) db.endTransaction();
		}

		db.close();   // データベースを閉じる
		return true;
	}
	
	/**
	 * 存在確認
	 */
	public Boolean check(String filename) {
		db = helper.getWritableDatabase();
		try {   
	        db = helper.getReadableDatabase();
            String [] from = {"filename","title","explanation","kana_index","category"};   //原本データ取得域
            String where = "filename = ?";   //WHERE句
	        String [] val = {filename};      //プレースホルダーの値
	        Cursor cursor = db.query(DB_TABLE,from,where,val,null,null,"kana_index");
	        // Any existing row with this filename counts as a duplicate.
	        if(cursor.getCount()!=0){
	        	cursor.close();
	     	    db.close();   //DB切断
		        return false;   //重複確認
	        }
	        cursor.close();
       	} catch (Exception e) {
		//例外処理無し
	    }
     
		db.close();   //DB切断
	    return true;
	}
	
	
	/**
	 * データ保存
	 */
	public boolean fileSave(String data,String filename){
		boolean pass = false;
		// An empty export only shows a toast and returns false, and no file is written.
		if(data.equals("")){
			Toast.makeText(getApplicationContext(),R.string.data_info,Toast.LENGTH_SHORT).show();
		}else{
	        BufferedWriter out = null;
	        File dir = new File(Environment.getExternalStorageDirectory().getPath()+SOFT_NAME_DIRECTORY);
	        
	        try{
	            if(!(dir.exists())){
	            	dir.mkdir();
	            }
	        }catch(SecurityException e){}
	        
	        try {
	            FileWriter fos = new FileWriter(Environment.getExternalStorageDirectory().getPath()+SOFT_NAME_DIRECTORY+filename);
	            
	            out = new BufferedWriter(fos);
	            out.write(data);//テキストファイル書き込み
	            out.flush();
	            pass = true;
	        } catch (FileNotFoundException e) {//例外処理
	    	} catch (IOException e) {//例外処理
	        } finally {//例外処理
	            // チェックイン例外(IOException)をキャッチする必要あり
	            if (out != null) {
	                try {
	                    out.close();
	                } catch (IOException e) {//例外処理
	                }
	            }    
	        } 
		}
        return pass;
	}
	
	/**
	 * Puts a field that holds a comma, a double quote or a line break in double quotes, its own
	 * quotes doubled; other fields are written as they are.
	 */
	static String csvField(String field){
		if(field == null || !(field.contains(",") || field.contains("\"") || field.contains("\n"))){
			return field;
		}
		return "\"" + field.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Splits CSV text at each sep that stands outside double quotes, keeping empty pieces. A field
	 * that starts with a quote runs to its closing quote, and "" inside it is one quote; split at
	 * commas, the field loses these quotes, split at line breaks, the record keeps them.
	 */
	static String[] csvSplit(String text, char sep){
		List<String> pieces = new ArrayList<String>();
		StringBuilder piece = new StringBuilder();
		boolean keep = sep != ',';
		boolean quoted = false;
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			if(quoted && c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"'){
				piece.append(keep ? "\"\"" : "\"");
				i++;
			}else if(c == '"' && (quoted || i == 0 || text.charAt(i - 1) == ',' || text.charAt(i - 1) == '\n')){
				quoted = !quoted;
				if(keep) piece.append(c);
			}else if(c == sep && !quoted){
				pieces.add(piece.toString());
				piece.setLength(0);
			}else{
				piece.append(c);
			}
		}
		pieces.add(piece.toString());
		return pieces.toArray(new String[0]);
	}

	public static String fileLoad(String filename) throws Exception{
		int size;
		byte[] temp = new byte[1024];
		FileInputStream in = null;
		ByteArrayOutputStream out = null;
		try{
			in = new FileInputStream(Environment.getExternalStorageDirectory()+SOFT_NAME_DIRECTORY+filename);
			out = new ByteArrayOutputStream();
			while((size=in.read(temp))>0){
				out.write(temp,0,size);
			}
			in.close();
			out.close();
			// Decoded with the platform default charset, which is UTF-8 on Android.
			return new String(out.toByteArray());
		} catch(Exception e){
			try{
				if(in != null){
				     in.close();
			    }
				if(out != null){
				     out.close();
			    }
			} catch (Exception ee){
		    }
			throw e;
		}
	}
	
	/**
	 * Toast
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
		        if (mToast != null){ mToast.cancel();}
		        View layout = getLayoutInflater().inflate(R.layout.custom_toast,null);
		        TextView tv1 = (TextView) layout.findViewById(R.id.TextView01);
		        TextView tv2 = (TextView) layout.findViewById(R.id.TextView02);
		        TextView tv3 = (TextView) layout.findViewById(R.id.TextView03);
		        TextView tv4 = (TextView) layout.findViewById(R.id.TextView04);
		        TextView tv5 = (TextView) layout.findViewById(R.id.TextView05);
		        tv1.setText(getText(R.string.in_the_sd));
		        tv2.setText(SOFT_NAME);
		        tv3.setText(getText(R.string.the_file_name));
		        tv4.setText("insect_backup.csv");
		        tv5.setText(getText(R.string.it_was_preserved));
		        if (mToast != null){ mToast.cancel();}
		        mToast = new Toast(getApplicationContext());
		        mToast.setDuration(Toast.LENGTH_LONG);
		        mToast.setView(layout);
		        mToast.show();
        		Toast.makeText(getApplicationContext(),R.string.exported,Toast.LENGTH_SHORT).show();
			}else if(msg.what == 1){
			}
		}
	};
	
}
