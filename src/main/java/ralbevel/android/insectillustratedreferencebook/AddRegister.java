/*
 * Shows the app folder's microscope.jpg stretched to a screen-wide square, and the first button
 * copies that file's bytes into the subfolder named by the FILENAME extra under a timestamped
 * name. The activity then finishes with RESULT_OK, or RESULT_CANCELED if the copy threw. The
 * second button just finishes, and the back key is swallowed, so the buttons are the only way out.
 */
package ralbevel.android.insectillustratedreferencebook;

import android.app.Activity;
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

public class AddRegister extends Activity {
    
	public static final String SOFT_NAME = "IllustratedReferenceBook";     //ソフト名
    /**
     * Begins and ends with a slash, so it joins straight between the external storage path and a
     * file name.
     */
    public static final String SOFT_NAME_DIRECTORY = "/"+SOFT_NAME+"/";   //ソフトの画像保存ディレクトリ名
	
    private ImageView mImageView1;
    private Button button1;
    private Button button2;
    /**
     * Stays empty when the intent has no extras, and then the copy path joins with a doubled
     * slash.
     */
    String filename = "";//保存先フォルダ名
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // requestWindowFeature must run before setContentView or Android throws, and the icon can
        // only be set after the content view exists.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        
        setContentView(R.layout.add_register);
        this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,R.drawable.ic_launcher);
        
		// 画面表示サイズの取得
    	WindowManager windowmanager = (WindowManager)getSystemService(WINDOW_SERVICE); 
    	Display disp = windowmanager.getDefaultDisplay(); 
    	// The same width is used for both sides, so the preview is a square as wide as the screen.
    	int width = disp.getWidth();
    	Bundle extras = getIntent().getExtras();
    	if (extras != null) {
    		filename = extras.getString("FILENAME");
    	}

    	mImageView1 = (ImageView) findViewById(R.id.ImageView01);
    	mImageView1.setImageBitmap(resizeBitmap(imageCreate(), width, width));
    	button1 = (Button) findViewById(R.id.Button01);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 現在日時を画像ファイル名にする
				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				// Calendar.MONTH counts from zero, so a value of 2 becomes 3 and is written as
				// "03" by the %02d padding.
				int month = cal.get(Calendar.MONTH)+1;
				int day = cal.get(Calendar.DAY_OF_MONTH);
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int minute = cal.get(Calendar.MINUTE);
				int second = cal.get(Calendar.SECOND);
				String date = year+"_"+String.format("%02d",month)+"_"+String.format("%02d",day)+"_"
				     +String.format("%02d",hour)+"_"+String.format("%02d",minute)+"_"+String.format("%02d",second);
            	File picturedir = new File(Environment.getExternalStorageDirectory().getPath()+SOFT_NAME_DIRECTORY);
       		    String path = picturedir.getPath();			
                File file = new File(path+"/"+filename);
                
                try{
                    // mkdir creates only the last folder level, so the app folder must already
                    // exist; a failed mkdir surfaces as the copy below throwing.
                    if (file.exists() == false){
                	    file.mkdir();
                    }
                }catch(SecurityException e){}
                
                int result = RESULT_OK;
                try {
                	// Copies from the same microscope.jpg that imageCreate shows, reading the
                	// whole file into memory before writing the new one.
                	data2file(file2data(path+"/microscope.jpg"),path+"/"+filename+"/"+date+".jpg");
				} catch (Exception e) {
					e.printStackTrace();
					result = RESULT_CANCELED;
				}
				// A copy that failed returns RESULT_CANCELED, so the caller adds no photo.
				setResult(result, getIntent());
				finish();
			}
		});
		button2 = (Button) findViewById(R.id.Button02);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
			    finish();//アクティビティ終了
			}
		});
		
	}

	/**
	 * Returns null when the file is missing, cannot be read or decoded, or decoding runs out of
	 * memory.
	 */
	public Bitmap imageCreate(){
		Bitmap bitmap = null;
		try(FileInputStream myFIS = new FileInputStream(Environment.getExternalStorageDirectory().getPath()+SOFT_NAME_DIRECTORY+"microscope.jpg")){
    	    byte[] readBytes = new byte[myFIS.available()];
			
    	    myFIS.read(readBytes);
    	    ByteArrayInputStream myBAIS = new ByteArrayInputStream(readBytes);

    		bitmap = BitmapFactory.decodeStream(myBAIS);
		}catch(Exception e){
		}catch(OutOfMemoryError e){
		}
		return(bitmap);
	}
    
	/**
	 * Draws bmp stretched onto a new w×h ARGB_8888 bitmap, four bytes a pixel, so a 1080 width
	 * needs 1080×1080×4 = 4,665,600 bytes; if that allocation fails, bmp comes back unscaled.
	 */
	public Bitmap resizeBitmap(Bitmap bmp, int w, int h){
		Bitmap resized = null;
		try{
			resized = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resized);
	
			BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
	
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}catch(OutOfMemoryError e){
			resized = bmp;
		}
		
	    return(resized);
	}
	
	/**
	 * Creates or truncates the target; on failure the stream is closed and the exception is
	 * rethrown to the caller.
	 */
	public static void data2file(byte[] data, String filename) throws Exception{
		FileOutputStream out = null;
		try{
			out = new FileOutputStream(filename);
			out.write(data);
			out.close();
		}catch (Exception e) {
			if (out != null) {
				out.close();
			}
			throw e;
		}
	}
	
	/**
	 * Reads in 1024-byte chunks until read returns no more bytes; close errors on the failure path
	 * are ignored so the first exception is the one thrown.
	 */
	public static byte[] file2data(String filename) throws Exception{
		int size;
		byte[] temp = new byte[1024];
		FileInputStream in = null;
		ByteArrayOutputStream out = null;
		try{
			in = new FileInputStream(filename);
			out = new ByteArrayOutputStream();
			while((size=in.read(temp))>0){
				out.write(temp,0,size);
			}
			in.close();
			out.close();
			return out.toByteArray();
		} catch(Exception e){
			try{
				if(in != null){
				     in.close();
			    }
				if(out != null){
				    out.close();
			    }
			} catch (Exception ee){}
			throw e;
		}
	}
    /**
     * filename is joined directly to the storage root, not to SOFT_NAME_DIRECTORY, so it carries
     * its own leading slash and folder; every write error is swallowed.
     */
    public void fileSave(String data,String filename){
        BufferedWriter out = null;
        File dir = new File(Environment.getExternalStorageDirectory().getPath()+SOFT_NAME_DIRECTORY);
        
        try{
            if(!(dir.exists())){
                dir.mkdir();
            }
        }catch(SecurityException e){}
        
        try {
            FileWriter fos = new FileWriter(Environment.getExternalStorageDirectory().getPath()+filename);
            
            out = new BufferedWriter(fos);
            out.write(data);//テキストファイル書き込み
            out.flush();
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
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		switch(event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			flag = onKeyEventBack(event);
			break;
		}
		if (flag) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	// 戻るキーは常に処理済みとして無効化する
	private boolean onKeyEventBack(KeyEvent event) {
		return true;
		}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

}
