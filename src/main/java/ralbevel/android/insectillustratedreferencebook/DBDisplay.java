/*
 * Shows the rows of the product table as a list sorted by kana_index, each with a JPEG loaded from
 * the app's folder on external storage, and lets the user filter, inspect and delete them.
 * display() and abstraction() both query the table, build DBListItem objects and install a fresh
 * DBListItemAdapter on the list. The three search buttons send the text of the matching edit field
 * into abstraction(). Tapping a row copies its columns into the selection fields, which the
 * details button passes to the Details activity, and returning from that activity reloads the full
 * list. A long press asks for confirmation, then removes the row and its files on disk.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class DBDisplay extends Activity {
    public final static String PREFERENCES_FILE_NAME = "PreferencesFile";
    public static final String SOFT_NAME = "IllustratedReferenceBook";
    /**
     * Folder name with a slash on both sides, so it fits between the storage root path and a file
     * name with no extra separator.
     */
    public static final String SOFT_NAME_DIRECTORY = "/" + SOFT_NAME + "/";
    private ListView listView;
	private DBListItemAdapter adapter;
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button_undo;
	private Button button_details;
    private FrameLayout mFrameLayout;
    private LayoutInflater mInflater;
    private LinearLayout mLinearLayout;
	float screenAspectRatio;
    int screenHeight;
    int screenWidth;
	Boolean t=false;
    
	EditText edit_title;
	EditText edit_explanation;
	EditText edit_category;
	TextView text;
	/**
	 * helper is created once in onCreate; db is reopened at the start of each query or delete
	 * method and closed at its end.
	 */
	DBHelper helper = null;
	SQLiteDatabase db = null;
	Boolean fstock = false;
	/**
	 * Columns of the row last tapped in the list, with index holding its kana_index; filename
	 * stays empty until a tap, and the details button does nothing while it is empty.
	 */
	String filename="";
	String title="";
	String explanation="";
	String category="";
	String index="";
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		mFrameLayout = new FrameLayout(this);

		mInflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mLinearLayout = (LinearLayout) mInflater.inflate(R.layout.dbdisplay, null,
				true);
		mFrameLayout.addView(mLinearLayout);

		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(mFrameLayout);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_launcher);
		edit_title = (EditText) mLinearLayout.findViewById(R.id.e_title);
		edit_explanation = (EditText) mLinearLayout.findViewById(R.id.e_explanation);
		edit_category = (EditText) mLinearLayout.findViewById(R.id.e_category);
		text = (TextView) mLinearLayout.findViewById(R.id.text);

    	helper = new DBHelper(DBDisplay.this);
		mLinearLayout.setBackgroundColor(Color.LTGRAY);

		// display() has to run before the list listeners below, because it is where listView is
		// first looked up and assigned.
		display();

		button1 = (Button) mLinearLayout.findViewById(R.id.b_title);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only non-empty text is searched, since abstraction() reads the first character
				// with substring(0, 1).
				if(edit_title.getText().toString().length()>0){
					abstraction(0);
				}
			}
		});
		button2 = (Button) mLinearLayout.findViewById(R.id.b_explanation);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(edit_explanation.getText().toString().length()>0){
					abstraction(1);
				}
			}
		});

		button3 = (Button) mLinearLayout.findViewById(R.id.b_category);
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(edit_category.getText().toString().length()>0){
					abstraction(2);
				}
			}
		});

		button_undo = (Button) mLinearLayout.findViewById(R.id.undo);
		button_undo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_title.setText("");
				edit_explanation.setText("");
				edit_category.setText("");
				// Clearing filename also makes the details button do nothing until another row is
				// tapped.
				filename="";
				display();
			}
		});

		button_details = (Button) mLinearLayout.findViewById(R.id.details);
		button_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(DBDisplay.this, Details.class);
				if(filename.length()!=0){
		            intent.putExtra("FILENAME", filename);
		            intent.putExtra("TITLE", title);
		            intent.putExtra("EXPLANATION", explanation);
		            intent.putExtra("CATEGORY", category);
		            intent.putExtra("INDEX", index);
					// Request code 0 is the one onActivityResult checks before reloading the list.
					startActivityForResult(intent, 0);
				}
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView listView = (ListView) parent;
				DBListItem item = (DBListItem) listView.getItemAtPosition(position);
				// All columns of the tapped row are kept for the details button, and three of them
				// go into the edit fields so they can be searched or adjusted.
				filename=item.s_filename;
				title=item.s_title;
				explanation=item.s_explanation;
				category=item.s_category;
				index=item.s_index;
				edit_title.setText(title);
				edit_explanation.setText(explanation);
				edit_category.setText(category);
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ListView listView = (ListView) parent;
				final DBListItem item = (DBListItem) listView.getItemAtPosition(position);
				new AlertDialog.Builder(DBDisplay.this)
				.setTitle(getText(R.string.delete))
				.setMessage(getText(R.string.delete_q))
				.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
					// The row is removed before its files, then the selection is cleared and the
					// list is rebuilt from the table.
					public void onClick(DialogInterface dialog, int whichButton) {
						filename=item.s_filename;
				        delete_filename(filename);
				        Delete(filename);
						filename="";
						display();
					}
				})
				.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.show();
				// Returning true consumes the long press, so it is not also handled as a plain
				// item click.
				return true;
			}
		});
		// A transparent hint stops the list from drawing a solid cache colour over the grey
		// background while scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
    }

    /**
     * Deletes every row whose filename column equals the argument inside a transaction, and
     * empties the three edit fields only when that succeeds.
     */
    public void delete_filename(String filename) {
    	db = helper.getWritableDatabase();
        try {
        	db.beginTransaction();
		    db.delete(DB_TABLE, "filename=?", new String[]{filename});			
		    db.setTransactionSuccessful();
            // Any exception skips this and the field clearing; the catch ends the transaction.
            db.endTransaction();
    		edit_title.setText("");
    		edit_explanation.setText("");
    		edit_category.setText("");
        } catch (Exception e) {
        	if(db.inTransaction()) db.endTransaction();
        }
        db.close();
    }
 
    /**
     * Same table name that DBHelper creates.
     */
    private static final String DB_TABLE = "product";

	/**
	 * Loads every row ordered by kana_index, decodes each row's picture through imageCreate and
	 * replaces the list's adapter; if an exception is thrown before setAdapter, the previous list
	 * stays on screen.
	 */
	public void display() {
    	db = helper.getWritableDatabase();
        try {
	    	db = helper.getReadableDatabase();
	    	String[] columns = new String[]{"filename", "title", "explanation", "kana_index", "category"};
	    	Cursor cursor = db.query(DB_TABLE, columns, null, null, null, null, "kana_index");
			List<DBListItem> list = new ArrayList<DBListItem>();
            while (cursor.moveToNext()) {
    			DBListItem item = new DBListItem();
				// Column 0 is filename, which names both the row and its picture file; the order
				// of the columns array fixes these indexes.
				item.image = imageCreate(cursor.getString(0));
    			item.s_filename = cursor.getString(0);
    			item.s_title = cursor.getString(1);
    			item.s_explanation = cursor.getString(2);
    			item.s_index = cursor.getString(3);
    			item.s_category = cursor.getString(4);
                list.add(item);
            }
            cursor.close();
			adapter = new DBListItemAdapter(this, 0, list);
			listView = (ListView) mLinearLayout.findViewById(R.id.ListView01);
			listView.setAdapter(adapter);            
        } catch (Exception e) {

        }
        db.close();
	}

	/**
	 * Filters the table on one column chosen by num: 0 is title, 1 explanation, 2 category, and
	 * any other value falls through default to title. Results are built and shown the same way as
	 * in display().
	 */
	public void abstraction(int num) {
    	db = helper.getWritableDatabase();
        try {
	    	db = helper.getReadableDatabase();
	    	String[] columns = new String[]{"filename", "title", "explanation", "kana_index", "category"};
	    	String selection;
	    	String[] selectionArgs;
	    	switch(num){
	    	default:
	    	case 0:
	        	// Text that both starts and ends with % uses LIKE, so %beetle% matches any title
	        	// containing beetle; anything else needs an exact match. A lone % passes both
	        	// tests and so matches every row.
	        	if(edit_title.getText().toString().substring(0, 1).equals("%")&&edit_title.getText().toString().substring(edit_title.getText().toString().length()-1, edit_title.getText().toString().length()).equals("%")){
	    			selection = "title like ?";
	    		}else{
	    			selection = "title = ?";
	    		}
	    		// The typed text is passed as a bound argument rather than concatenated into the
	    		// SQL.
	    		selectionArgs = new String[]{edit_title.getText().toString()};
	    		break;
	    	case 1:
	        	if(edit_explanation.getText().toString().substring(0, 1).equals("%")&&edit_explanation.getText().toString().substring(edit_explanation.getText().toString().length()-1, edit_explanation.getText().toString().length()).equals("%")){
	    			selection = "explanation like ?";
	    		}else{
	    			selection = "explanation = ?";
	    		}
	    		selectionArgs = new String[]{edit_explanation.getText().toString()};
	    		break;
	    	case 2:
	        	if(edit_category.getText().toString().substring(0, 1).equals("%")&&edit_category.getText().toString().substring(edit_category.getText().toString().length()-1, edit_category.getText().toString().length()).equals("%")){
	    			selection = "category like ?";
	    		}else{
	    			selection = "category = ?";
	    		}
	    		selectionArgs = new String[]{edit_category.getText().toString()};
	    		break;
	    	}
	    	Cursor cursor = db.query(DB_TABLE, columns, selection, selectionArgs, null, null, "kana_index");
			List<DBListItem> list = new ArrayList<DBListItem>();
            while (cursor.moveToNext()) {
    			DBListItem item = new DBListItem();
				item.image = imageCreate(cursor.getString(0));
    			item.s_filename = cursor.getString(0);
    			item.s_title = cursor.getString(1);
    			item.s_explanation = cursor.getString(2);
    			item.s_index = cursor.getString(3);
    			item.s_category = cursor.getString(4);
                list.add(item);
            }
            cursor.close();
			adapter = new DBListItemAdapter(this, 0, list);
			listView = (ListView) mLinearLayout.findViewById(R.id.ListView01);
			listView.setAdapter(adapter);            
        } catch (Exception e) {

        }
        db.close();
	}

    /**
     * Builds the path storage root + /IllustratedReferenceBook/ + name + .jpg, reads the whole
     * file into memory and decodes it; a missing file, a read failure or an OutOfMemoryError
     * returns null, and the row then shows no picture.
     */
    public Bitmap imageCreate(String fileName){
    	Bitmap bitmap = null;
        try (FileInputStream myFIS = new FileInputStream(Environment.getExternalStorageDirectory().getPath()+SOFT_NAME_DIRECTORY+fileName+".jpg")) {
        	byte[] readBytes = new byte[myFIS.available()];
        	myFIS.read(readBytes);
      		bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(readBytes));
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
    	return bitmap;
    }

	/**
	 * Removes the files inside a folder named after the row, then the row's .jpg, then the folder
	 * itself; File.delete signals failure by returning false, so an absent file or a folder that
	 * is still non-empty is just left in place.
	 */
	public void Delete(String fileName){
		List<String> fileArray=new ArrayList<String>();
		File file=new File(Environment.getExternalStorageDirectory().getPath()+SOFT_NAME_DIRECTORY);
		fileArray=getFileName(file.getAbsolutePath()+"/"+fileName);
		// getFileName returns null when the path cannot be listed as a folder, for example when a
		// row has only a .jpg.
		if(fileArray!=null){
			for(int i=0; i < fileArray.size(); i++){
				File f=new File(fileArray.get(i));
				try {
					f.delete();
				} catch (Exception e) {
				}
			}
		}

		File dir = new File(Environment.getExternalStorageDirectory().getPath()+SOFT_NAME_DIRECTORY+fileName+".jpg");
		try {
			dir.delete();
		} catch (Exception e) {
		}
		File dir1 = new File(Environment.getExternalStorageDirectory().getPath()+SOFT_NAME_DIRECTORY+fileName);
		try {
			dir1.delete();
		} catch (Exception e) {
		}
	 }

	/**
	 * Returns the full paths of the entries directly inside dir without descending into
	 * subfolders; it gives null rather than an empty list when dir cannot be listed, while an
	 * empty folder gives an empty list.
	 */
	public List<String> getFileName(String dir){
          List<String> dirList=new ArrayList<String>();  
          int n=0;  
          File subDir=new File(dir);  
          if(subDir.list()==null){  
                  dirList=null;  
          }else{  
                  String[] subFileName=subDir.list();  
                  while(subFileName.length > n){  
                          File subFile=new File(subDir.getPath()+"/"+subFileName[n]);  
                          dirList.add(subFile.toString());  
                          n++;  
                  }  
          }  
          return dirList;  
	}

	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Reloads for the Details request whatever the result code, so the list is rebuilt from
		// the table after returning from that activity.
		if( requestCode == 0){
			display();
		}
	}

	 @Override
	    protected void onResume() {
	        super.onResume();
	      }

	 @Override
	    protected void onPause() {
	        super.onPause();
	    }
}
