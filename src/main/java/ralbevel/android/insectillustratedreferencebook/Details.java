/*
 * Displays one reference entry: a main photo read from external storage, plus title, explanation
 * and category text taken from Intent extras, and any extra photos kept in a folder named after
 * the entry. Index pos picks the picture shown, and the two arrow buttons in the overlay layout
 * move it. A countdown driven through mHandler hides the arrows about three seconds after the last
 * tap or touch. Two other buttons start Rewriting and Observe, and onActivityResult either reloads
 * the text from shared preferences or lists the folder again when they return RESULT_OK.
 */
package ralbevel.android.insectillustratedreferencebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Details extends Activity {
	/**
	 * Entry name: the main photo is <external storage>/IllustratedReferenceBook/<filename>.jpg,
	 * and extra photos sit in the folder <external storage>/IllustratedReferenceBook/<filename>.
	 */
	String filename;
	String title;
	String explanation;
	String category;
	String index;
	
	int width;
	/**
	 * Picture shown: 0 means the main photo, and k from 1 to fileArray.size() means
	 * fileArray.get(k - 1).
	 */
	int pos = 0;
	
	private ImageView   mImageView1 = null;
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private TextView mTextView0=null;
	private TextView mTextView1=null;
	private TextView mTextView2=null;
	
	private LayoutInflater mInflater;
	private FrameLayout mFrameLayout;
	private LinearLayout mLinearLayout1;
	private LinearLayout mLinearLayout2;

	/**
	 * Tenths of a second since the last tap; taps on the UI thread reset it while the countdown
	 * thread reads and increments it, hence volatile.
	 */
	volatile int count = 0;
	private boolean threadflag = false;
	/**
	 * Full paths of every file in the entry folder; getFileName sets this to null when that folder
	 * cannot be listed.
	 */
	List<String> fileArray = new ArrayList<String>();
	public static final String PREFERENCES_FILE_NAME = "PreferencesFile";
	public static final String SOFT_NAME = "IllustratedReferenceBook";
	public static final String SOFT_NAME_DIRECTORY = "/IllustratedReferenceBook/";

	// ハンドラの生成
	private Handler mHandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg){
	    	// Message 0 asks for a hide countdown; message 1 is posted by the countdown thread
	    	// when its loop ends.
	    	if(msg.what == 0){
				// Only one countdown thread runs at a time; a message 0 sent while one is running
				// just relies on count having been reset. threadflag is only touched on this thread.
				if(threadflag != true){
					threadflag = true;
					
			    	// 新規スレッドを作成し処理を開始
					new Thread(new Runnable() {	
						public void run() {
							// 約3秒待ってからボタンを隠す
							while (count++ <= 30) {
								try {
									Thread.sleep(100);
								}catch (InterruptedException e1){
									e1.printStackTrace();
								}
							}
				    		// 処理終了のメッセージを発行
							mHandler.sendEmptyMessage(1);
						}
					}).start();
			    }
	    	} else if(msg.what == 1){
	    		// Runs on the handler's thread, so the view changes happen where the Handler was
	    		// created rather than on the worker thread. A tap that reset count after the
	    		// countdown ended starts a new one instead of hiding the arrows it showed.
	    		threadflag = false;
	    		// After an undisturbed run count is 32 here, so the arrows are hidden.
	    		if(count <= 30){
	    			mHandler.sendEmptyMessage(0);
	    		}else{
	    			button1.setVisibility(View.INVISIBLE);
	    			button2.setVisibility(View.INVISIBLE);
	    		}
	    	}
	    }
	};

    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The entry layout and the arrow overlay are stacked in one FrameLayout, so the arrows are
		// drawn over the photo.
		mFrameLayout = new FrameLayout(this);
	  
		//ソフトキーボードを表示させたくない
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
		//アプリタイトルの表示を許可します。
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		
		//layoutのインフレート
		mInflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		mLinearLayout1 = (LinearLayout)mInflater.inflate( R.layout.detail, null, true);

		mLinearLayout2 = (LinearLayout)mInflater.inflate( R.layout.detail_controller, null, true);
		
		mFrameLayout.addView(mLinearLayout1);
		mFrameLayout.addView(mLinearLayout2);
		
		//layoutのセット
		setContentView(mFrameLayout);
		
		//左上にアプリアイコンの表示を許可します。
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, 
								   R.drawable.ic_launcher);
		
		// Without extras every field stays null.
		Bundle extras = getIntent().getExtras();
		
		if(extras != null) {
			filename = extras.getString("FILENAME");
			title = extras.getString("TITLE");
			explanation = extras.getString("EXPLANATION");
			category = extras.getString("CATEGORY");
			index = extras.getString("INDEX");
		}
		
		File file = new File(Environment.getExternalStorageDirectory().getPath() + SOFT_NAME_DIRECTORY);
		// Lists <storage>/IllustratedReferenceBook/<filename>; the result is null when that folder
		// does not exist.
		fileArray = getFileName(file.getAbsolutePath() + "/" + filename);

	      // ウィンドウ・マネージャのインスタンス取得
		WindowManager windowmanager = (WindowManager)getSystemService(WINDOW_SERVICE);
		 // デフォルトのディスプレイのインスタンス取得
		 Display disp = windowmanager.getDefaultDisplay();
		 width = disp.getWidth();
		 // Bottom padding lifts the arrow overlay into the square photo area; on a 480x800 display
		 // it is 800 - 480 - 70 = 250 pixels.
		 mLinearLayout2.setPadding(0, 0, 0, disp.getHeight()-width-70);
		
		mImageView1 = (ImageView)findViewById(R.id.ImageView01);
		// The main photo is stretched to a width-by-width square.
		mImageView1.setImageBitmap(resizeBitmap(imageCreate(filename), width, width));
		
		mTextView0 = (TextView)findViewById(R.id.TextView0);
		mTextView1 = (TextView)findViewById(R.id.TextView1);
		mTextView2 = (TextView)findViewById(R.id.TextView2);
		mTextView0.setText(title);
		mTextView1.setText(explanation);
		mTextView2.setText(category);
		
		// Both inflated layouts use the ids Button01 and Button02, so each lookup names its
		// layout; button3 and button4 come from the entry layout.
		button1 = (Button)mLinearLayout2.findViewById(R.id.Button01);
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Resetting count keeps the arrows on screen for another countdown.
				count = 0;
				pos--;
				if(pos < 0)
					pos=0;
				// pos 0 reloads the main photo by entry name, and any other pos loads a listed
				// path; the back arrow hides on the main photo.
				if(pos == 0)
					mImageView1.setImageBitmap(resizeBitmap(imageCreate(filename), width, width));
				else
					mImageView1.setImageBitmap(resizeBitmap(imageCreateDirect(fileArray.get(pos - 1)), width, width));
				
				button2.setVisibility( View.VISIBLE );
				
				if(pos == 0)
					button1.setVisibility( View.INVISIBLE );
				else
					button1.setVisibility( View.VISIBLE );

			}
        });
		
		button2 = (Button)mLinearLayout2.findViewById(R.id.Button02);
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				count = 0;
				// With three extra photos, pos runs from 1 to 3 and shows fileArray.get(0) to
				// get(2); at 3 the forward arrow hides.
				pos++;
				// Clamped to size so the last extra photo stays shown; with an empty or null list
				// this button is hidden.
				if(pos > fileArray.size())
					pos=fileArray.size();
				mImageView1.setImageBitmap(resizeBitmap(imageCreateDirect(fileArray.get(pos - 1)), width, width));
				
				button1.setVisibility( View.VISIBLE );
				
				if(pos == fileArray.size())
					button2.setVisibility( View.INVISIBLE );
				else
					button2.setVisibility( View.VISIBLE );
				
			}
        });
		
		button3 = (Button)mLinearLayout1.findViewById(R.id.Button01);
		button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Request code 0: on RESULT_OK the edited values are read from shared preferences,
				// not from the returned Intent.
				Intent intent = new Intent(Details.this,Rewriting.class);
				intent.putExtra("FILENAME", filename);
				intent.putExtra("TITLE",title);
				intent.putExtra("EXPLANATION",explanation);
				intent.putExtra("CATEGORY", category);
				intent.putExtra("INDEX", index);
				startActivityForResult(intent, 0);
			}
        });
		
		button4 = (Button)mLinearLayout1.findViewById(R.id.Button02);
		button4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Request code 1 with PHOTO_ADD set; on RESULT_OK the folder is listed again.
				Intent intent_add = new Intent(Details.this,Observe.class);
				intent_add.putExtra("FILENAME", filename);
				intent_add.putExtra("PHOTO_ADD", true);
		        startActivityForResult(intent_add, 1);
			}
        });
		
		
		// The screen opens on the main photo, so there is nothing to step back to.
		button1.setVisibility( View.INVISIBLE);
		
        // With no extra photos, a missing or an empty folder, there is nothing to step forward to.
        if(fileArray == null || fileArray.size() == 0)
			button2.setVisibility(View.INVISIBLE);
        
        // Starts the first countdown, so the arrows hide after about three seconds even without a
        // touch.
        mHandler.sendEmptyMessage(0);
	}
    
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		// A touch shows the arrows that fit pos and restarts the countdown. A null list hides
		// both. The end-of-list test comes before the pos 0 test, so with an empty list the back
		// arrow is shown and the forward arrow is hidden.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(fileArray == null) {
				button1.setVisibility( View.INVISIBLE );
				button2.setVisibility( View.INVISIBLE );
			} else if(pos == fileArray.size()) {
				button1.setVisibility( View.VISIBLE );
				button2.setVisibility( View.INVISIBLE );
			} else if(pos == 0) {
				button1.setVisibility( View.INVISIBLE );
				button2.setVisibility( View.VISIBLE );
			} else {
				button1.setVisibility( View.VISIBLE );
				button2.setVisibility( View.VISIBLE );
			}
			
			count = 0;
			mHandler.sendEmptyMessage(0);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			
		}
		return super.onTouchEvent(event);
	}
	
	public void fileDelete(String fileName) {
        // 指定されたファイル名のファイルを削除します。

        try {

        	// Targets the main-photo path <storage>/IllustratedReferenceBook/<fileName>.jpg; any
        	// exception is caught and ignored.
        	File file = new File(Environment.getExternalStorageDirectory().getPath() + SOFT_NAME_DIRECTORY + fileName + ".jpg");
            file.delete();

        } catch (Exception e) {

            // エラー処理

        }

    }
	
	boolean photo_save(Bitmap bmp) {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + SOFT_NAME_DIRECTORY + filename);

        try{
            // Creates the entry folder if it is missing; a SecurityException is ignored.
            if(file.exists() != true){
                file.mkdir();
            }
        } catch (SecurityException e){
            // 作成出来ない場合
        }
        
        // The file is written inside the entry folder as <filename>.jpg, so getFileName lists it
        // with the extra photos.
        String AttachName = Environment.getExternalStorageDirectory().getPath() + SOFT_NAME_DIRECTORY + filename + "/" + filename + ".jpg";
        // Returns false when the photo could not be written.
        try (FileOutputStream out = new FileOutputStream(AttachName)) {
            // Quality 100 is the highest JPEG quality setting.
            boolean saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return saved;
        }catch(Exception e){
            return false;
        }
	}

	public List<String> getFileName(String dir) 
	{
	    List<String> dirList = new ArrayList<String>();

	    // 指定されたディレクトリを表すファイルオブジェクトを生成する
	    File subDir = new File(dir);

	    // File.list() returns null when the path is not a readable directory, and then the method
	    // returns null rather than an empty list. The names come in File.list order, which is not
	    // guaranteed to be sorted.
	    if (subDir.list() == null) {
	        dirList = null;
	    } else {
		    String[] subFileName = subDir.list();
		
		    int j = 0;
		    while(subFileName.length > j){
		        File subFile = new File(subDir.getPath() + "/" + subFileName[j]);
		        dirList.add(subFile.toString());
		        j++;
		    }
	    }
	    
	    return dirList;
	}
	
	/**
	 * Draws bmp stretched onto a new w-by-h ARGB_8888 bitmap, ignoring aspect ratio; at 480x480
	 * that is 4 bytes per pixel, 921,600 bytes. If that allocation runs out of memory, the source
	 * bitmap is returned unscaled.
	 */
	public Bitmap resizeBitmap(Bitmap bmp, int w, int h) {
		Bitmap dstbmp = bmp;
		
		try {
			dstbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(dstbmp);
			BitmapDrawable bd = new BitmapDrawable(getResources(), bmp);
			bd.setBounds(0, 0, w, h);
			bd.draw(c);
		} catch (OutOfMemoryError e) {
			dstbmp = bmp;
		}
        
		return dstbmp;
	}
	
	public Bitmap imageCreateDirect(String fileName) {
		// 画像を生成
		byte[] readBytes = null;
		Bitmap bmp = null;
		try(FileInputStream myFIS = new FileInputStream(fileName)){
			// Reads a buffer sized by available() and decodes it; any exception or
			// OutOfMemoryError leaves bmp null.
			readBytes = new byte[myFIS.available()];
			myFIS.read(readBytes);
			bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(readBytes));
		} catch(Exception e){
		} catch(OutOfMemoryError e){
		}
		
		return bmp;

	}
	
	public Bitmap imageCreate(String fileName) {
		// 画像を生成
		byte[] readBytes = null;
		Bitmap bmp = null;
		// Same steps as imageCreateDirect, but builds the main-photo path from an entry name.
		try(FileInputStream myFIS = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + SOFT_NAME_DIRECTORY + fileName + ".jpg")){
			readBytes = new byte[myFIS.available()];
			myFIS.read(readBytes);
			bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(readBytes));
		} catch(Exception e){
		} catch(OutOfMemoryError e){
		}
		
		return bmp;

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// From the edit screen: the values come from shared preferences with empty-string
    	// defaults, and only the text views are refreshed, not the photo.
    	if(requestCode == 0 && resultCode == RESULT_OK) {
    		SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
    		filename = settings.getString("FILENAME","");
			title = settings.getString("TITLE","");
			explanation = settings.getString("EXPLANATION","");
			category = settings.getString("CATEGORY","");
			index = settings.getString("INDEX","");
		
	    		mTextView0.setText(title);
	    		mTextView1.setText(explanation);
	    		mTextView2.setText(category);

    	} else if(requestCode == 1 && resultCode == RESULT_OK) {
    		// From the add-photo screen: the folder is listed again and the view steps forward one
    		// picture, clamped to the new size just like the forward arrow.
    		File file = new File(Environment.getExternalStorageDirectory().getPath() + SOFT_NAME_DIRECTORY);
    		fileArray = getFileName(file.getAbsolutePath() + "/" + filename);
    		count = 0;
			pos++;
			if(pos > fileArray.size())
				pos=fileArray.size();
			mImageView1.setImageBitmap(resizeBitmap(imageCreateDirect(fileArray.get(pos - 1)), width, width));

			button1.setVisibility( View.VISIBLE );
			
			if(pos == fileArray.size())
				button2.setVisibility( View.INVISIBLE );
			else
				button2.setVisibility( View.VISIBLE );

			  // Restarts the countdown so the arrows just shown hide again.
			  mHandler.sendEmptyMessage(0);
    	}
    }
	

    @Override
    protected void onDestroy(){
    	super.onDestroy();
    }

}
