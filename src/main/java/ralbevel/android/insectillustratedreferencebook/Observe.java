/*
 * Shows a live camera preview as a microscope view with a row of selectable objective lenses and
 * saves a captured frame. Each frame arrives through cameraLoop as YUV420SP bytes, is decoded into
 * the ARGB buffer mIntImage, and GraphicsView then draws it rotated 90 degrees and scaled to the
 * screen width. Until initImageData runs, magnification_num is 0, so the shutter and the lens
 * strip do nothing. The shutter saves a JPEG on a worker thread and then opens Register or
 * AddRegister, whose result either finishes this screen or clears take_flag. The take, focus and
 * lens flags are read and written from both the UI thread and worker threads.
 */
package ralbevel.android.insectillustratedreferencebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

public class Observe extends Activity {

	//カメラから受け取った画像データの格納エリア
	private int clipping_width = 240;
	/**
	 * Width and height are kept equal; cameraLoop replaces both with the frame's clipping size,
	 * while mIntImage is sized from these initial values in onCreate.
	 */
	private int clipping_height = 240;
	/**
	 * Row-major ARGB pixels written by decodeYUV420SP and read by createBitmap.
	 */
	private int[] mIntImage = null;
	//カメラから受け取った画像を表示する領域
	private GraphicsView mGraphicsView = null;
	//倍率データ
	private float[] magnification;
	//画面のサイズ
	private int width;
	//レイアウト関連の変数
	private LayoutInflater mInflater;
	private FrameLayout mFrameLayout;
	private FrameLayout mControllerLayout;

	/**
	 * scale maps the clipped frame to the screen width; new_scale is computed in initImageData and
	 * copied into scale only when the next frame arrives.
	 */
	private float scale;
	private float new_scale;
	/**
	 * Display density divided by 1.5, used to shift the lens label horizontally; density 3.0 gives
	 * 2.0.
	 */
	private float offset;

	/**
	 * One label image per lens, each drawn into a slot width/magnification_num wide.
	 */
	private Bitmap[] mBitmapObjectiveLens;
	private ImageView mImageView2;
	//カメラクラス
	private CameraViewPortrait cv;
	//ボタン
	private Button button1;
	private Button button2;

	/**
	 * Set when autofocus starts and cleared only by backFocus, so autofocus requests cannot
	 * overlap.
	 */
	private Boolean focus_flag = false;

	private int magnification_num = 0;
	/**
	 * Debounce for lens taps; mHandler clears it 500 ms after it is set.
	 */
	private Boolean lens_flag = false;
	private int objectivelenspos = 0;
	//撮影中フラグ
	private Boolean take_flag = false;

	/**
	 * true sends the shot to AddRegister (request 1), false to Register (request 0).
	 */
	private Boolean add_flag = false;
	//音関連の変数
	private SoundPool soundpool;
	private int shutter_sound;
	//ファイル保存用
	String filename;
	private static final String SOFT_NAME = "IllustratedReferenceBook";
	private static final String SOFT_NAME_DIRECTORY = "/" + SOFT_NAME + "/";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_LEFT_ICON);

        mFrameLayout = new FrameLayout(this);
        mGraphicsView = new GraphicsView(this);
        cv = new CameraViewPortrait(this);
        cv.setClass(this);

        mInflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        mControllerLayout = (FrameLayout)mInflater.inflate(R.layout.controller_portrait, null,true);
        // Later children draw on top: camera preview at the bottom, the decoded frame over it, and
        // the controls on top.
        mFrameLayout.addView(cv);
        mFrameLayout.addView(mGraphicsView);
        mFrameLayout.addView(mControllerLayout);

        setContentView(mFrameLayout);

        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,R.drawable.ic_launcher);

        // 呼び出し元から渡されたファイル名と追加フラグを取得する
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			filename = extras.getString("FILENAME");
			add_flag = extras.getBoolean("PHOTO_ADD");
		}

        mImageView2 = (ImageView)mControllerLayout.findViewById(R.id.ImageView02);


        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        offset = displayMetrics.density / 1.5f;



        button1 = (Button)mControllerLayout.findViewById(R.id.Button01);
        button1.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		// take_flag blocks repeated shots. It is cleared when the next screen returns
        		// without RESULT_OK or the photo could not be saved. Without a preview (no camera)
        		// there is nothing to shoot.
        		if(take_flag == false && magnification_num > 0){
        			take_flag = true;
		     	   new Thread(new Runnable(){
					      @Override
					      public void run(){
					    	  // Runs off the UI thread: build the frame bitmap, rotate it, then
					    	  // write it to storage.
					    	  if(!photo_save(rotateBitmap90(createBitmap()))){
					    		  take_flag = false;
					    		  return;
					    	  }

					    	  // The shutter sound plays, and the 500 ms wait follows it before the
					    	  // next screen opens.
					    	  soundpool.play(shutter_sound, 1f, 1f, 0, 0, 1f);
					    	  try {
					    	    	Thread.sleep(500);
					    	    } catch (InterruptedException e) {
					    	    	e.printStackTrace();
					    	    }

					    	  if(add_flag == true){
						       	  Intent intent1 = new Intent(Observe.this,AddRegister.class);
						       	  intent1.putExtra("FILENAME", filename);
						       	  startActivityForResult(intent1, 1);

					    	  }else{
						       	  Intent intent1 = new Intent(Observe.this,Register.class);
						       	  // The selected lens magnification as a label, e.g. 1.5 gives
						       	  // "x1.50".
						       	  intent1.putExtra("MAGNIFICATION", String.format("x%.2f", magnification[objectivelenspos]));
						       	  startActivityForResult(intent1, 0);

					    	  }
					      }
					   }).start();


            	}
        	}
        });

        button2 = (Button)mControllerLayout.findViewById(R.id.Button02);
        button2.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){

        		if(focus_flag == false){
        			focus_flag = true;
		     	   new Thread(new Runnable(){
					      @Override
					      public void run(){
					    	  // Runs on a worker thread; focus_flag stays set until backFocus is
					    	  // called.
					    	  cv.autoFocus();
					      }
					   }).start();
            	}
        	}
        });
        //音ファイルのロード用
        soundpool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        shutter_sound = soundpool.load(this, R.raw.shutter, 1);

        // Sized for the initial 240x240 clip.
        mIntImage = new int[clipping_width*clipping_height];
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes match those used by the shutter: 0 is Register, 1 is AddRegister.
        switch(requestCode){
        case 0:
	    	if(resultCode == RESULT_OK){
		    	Observe.this.finish();

	    	}else{
	    		take_flag = false;
	    	}
        	break;
        case 1:
    	    if(resultCode == RESULT_OK){
    	    	// Returns the intent this screen was started with, so the caller gets RESULT_OK
    	    	// with its own extras.
    	    	setResult(RESULT_OK, getIntent());
    	    	Observe.this.finish();
    	    }else{
    	    	take_flag = false;
    	    }
        	break;

        }
    }

	/**
	 * Draws the latest decoded frame; it redraws when invalidate() is called on the activity.
	 */
	private class GraphicsView extends View{

		Paint paint1 = new Paint();
		Paint paint2 = new Paint();

		public GraphicsView(Context context){
			super(context);
			paint2.setColor(0xaa000000);
		}
		@Override
		protected void onDraw(Canvas canvas){

			canvas.drawColor(Color.BLACK);

			// With width 720 and a 240-pixel clip, scale is 3, so the rotated frame fills the
			// screen width.
			canvas.scale(scale, scale);
			// The bitmap is rebuilt from mIntImage and rotated on every draw.
			canvas.drawBitmap(rotateBitmap90(createBitmap()), 0,0,paint1);
		}
	}

	  public boolean onTouchEvent(MotionEvent event){
	    	boolean consumed = false;

	    	switch(event.getAction()){
	        case MotionEvent.ACTION_DOWN:
	        	//プレビューより下の対物レンズ欄がタッチされたときだけ倍率を切り替える
	        	// Without a preview (no camera) there is no lens strip.
	        	if(magnification_num > 0 && width < event.getY()){

	        		if(lens_flag == false){
	        			lens_flag = true;
						// Message 1 schedules lens_flag to be cleared after 500 ms.
						mHandler.sendEmptyMessage(1);
	        		}else{
	        			return consumed;

	        		}
	        		// Each lens occupies width/magnification_num pixels. For example, width 720
	        		// with 3 lenses gives 240-pixel slots, so x=500 selects lens 2; the pixels left over
	        		// at the right edge belong to the last lens.
	        		objectivelenspos = Math.min((int) (event.getX() / (width/magnification_num)), magnification_num - 1);
	        		// Passes the chosen lens index to the camera view.
	        		cv.setSize(objectivelenspos);

	        		// Every label is rebuilt from the resource so that only the chosen lens is
	        		// drawn in bright green.
	        		for(int i = 0; i < magnification_num; i++){
	        	           //対物レンズを設定
	        			mBitmapObjectiveLens[i] = BitmapFactory.decodeResource(getResources(),R.drawable.lens);
	        			if(i == objectivelenspos){
		 	        		// Each label is width/n wide and 1/1.3 of that tall; a 240-pixel slot
		 	        		// gives a 184-pixel-high label.
		 	        		mBitmapObjectiveLens[i] = resizeBitmap(setTextBitmap(mBitmapObjectiveLens[i],magnification[i], true), width/ magnification_num, (int)(width/magnification_num / 1.3f));
	        			}else{
		 	        		mBitmapObjectiveLens[i] = resizeBitmap(setTextBitmap(mBitmapObjectiveLens[i],magnification[i], false), width/ magnification_num, (int)(width/magnification_num / 1.3f));

	        			}
		 	       }

	        		mImageView2.setImageBitmap(objectiveLensBitmap());

	        	}
	        	break;
	        case MotionEvent.ACTION_UP:
	            break;
	        case MotionEvent.ACTION_MOVE:
	            break;
	    	}
	    	// consumed is never set to true, so the superclass always sees the event.
	    	return consumed || super.onTouchEvent(event) ;
	    }

	/**
	 * Message 0 does nothing; message 1 starts a thread that clears lens_flag after 500 ms.
	 */
	private Handler mHandler = new Handler(){
		  @Override
		   public void handleMessage(Message msg) {
		    switch(msg.what){
		    case 0:
		       break;
		    case 1:
		    	//レンズ切り替えの連続入力を防ぐため、0.5秒後にフラグを戻すスレッド
		     	   new Thread(new Runnable(){
						      @Override
						      public void run(){
						    	  try {
						    			Thread.sleep(500);      //0.5秒処理を停止
						    		} catch (InterruptedException e) {
						    			e.printStackTrace();

						    		}
						    	  lens_flag = false;
						      }
						   }).start();
		       break;
		     }
		   }
		  };


	/**
	 * Returns a mutable ARGB copy of bitmap1 with bitmap2 drawn at its top-left corner; bitmap1
	 * itself is left unchanged.
	 */
	public Bitmap mixBitmap(Bitmap bitmap1, Bitmap bitmap2){

        Bitmap copyBitmap = bitmap1.copy(Bitmap.Config.ARGB_8888, true);
        // 画像を貼り付け
        Canvas canvas = new Canvas(copyBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap2, 0, 0, paint);
        return copyBitmap;
    }

	//カメラのイメージデータをbitmap用に加工
	public Bitmap createBitmap(){
    	Bitmap mBitmap = null;
    	try{
    		// On OutOfMemoryError the method returns null.
    		mBitmap = Bitmap.createBitmap(clipping_width, clipping_height, Bitmap.Config.ARGB_8888);
    	}catch(OutOfMemoryError error){
    		return mBitmap;
    	}
        Canvas canvas = new Canvas(mBitmap);
        Paint mPaint =  new Paint();
        //描画開始
        canvas.drawBitmap(mIntImage,0,clipping_width,0,0,clipping_width,clipping_height,false,mPaint);
    	return mBitmap;
    }

	/**
	 * Draws the magnification on a copy: bright green when flag is true, dark green otherwise, at
	 * x = width/3.5*offset and baseline y = height/1.3.
	 */
	public Bitmap setTextBitmap(Bitmap bitmap, float mag, Boolean flag){

		Bitmap copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(copyBitmap);
        Paint paint = new Paint();
        if(flag == true){
        	paint.setColor(Color.GREEN);

        }else{
        	paint.setARGB(255, 8, 89, 34);
        }
		paint.setTextSize(40);
		canvas.drawText(String.format("x%.2f", mag), (copyBitmap.getWidth() / 3.5f) * offset, copyBitmap.getHeight() / 1.3f, paint);

		return copyBitmap;
	}

	public Bitmap objectiveLensBitmap(){

		Bitmap mBitmap = null;
		try{
			// The strip is width/n tall while the labels are width/n/1.3 tall, so the bottom band
			// stays transparent; on OutOfMemoryError null is returned.
			mBitmap = Bitmap.createBitmap(width, width / magnification_num, Bitmap.Config.ARGB_8888);
		}catch(OutOfMemoryError error){
			return mBitmap;
		}
        Canvas canvas = new Canvas(mBitmap);
        Paint mPaint =  new Paint();
        for(int i = 0; magnification_num > i; i++){
        	canvas.drawBitmap(mBitmapObjectiveLens[i],(width / magnification_num)*i, 0, mPaint);
        }

		return mBitmap;
	}

    /**
     * Rotates 90 degrees clockwise into an h by w bitmap: drawing at (0,-h) and then rotating maps
     * a source point (x,y) to (h-y, x), which lies inside the new bitmap.
     */
    public static Bitmap rotateBitmap90(Bitmap bmp)
    {
    	//変数宣言及びbitmapとcanvasの生成
    	int w = bmp.getWidth();
        int h = bmp.getHeight();

        Bitmap workBitmap = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(workBitmap);

        //画像の回転
        canvas.rotate(90.0f, 0.0f, 0.0f);

        //描画
        canvas.drawBitmap(bmp, 0.0f, -h, null);

        return workBitmap;
    }

  //Bitmapデータの倍率変更
    public Bitmap resizeBitmap(Bitmap bmp, int w, int h)
    {
    	Bitmap workBitmap = null;
    	try{
	       	// On OutOfMemoryError the unscaled input bitmap is returned.
	       	workBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	            Canvas canvas = new Canvas(workBitmap);
	            // リサイズ
	            BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(),bmp);
	            bmpDrawable.setBounds(0, 0, w, h);
	            bmpDrawable.draw(canvas);
    	}catch(OutOfMemoryError error){
    		workBitmap = bmp;
    	}

        return workBitmap;
    }

	 /**
	  * Always writes to the same file name, so each shot replaces the previous one; it returns the
	  * compress result, or false on any exception.
	  */
	 boolean photo_save(Bitmap bmp){
		 //保存ディレクトリ用
		 File dstDirectory = new File(Environment.getExternalStorageDirectory().getPath() + SOFT_NAME_DIRECTORY);

		 try{
			 // The directory is created only one level deep. If creation fails, the later write
			 // fails and false is returned.
			 if(!dstDirectory.exists()){
				 dstDirectory.mkdir();
			 }

		 }catch (SecurityException e) {
			}


		// JPEG quality is 100.
		String fileName = "microscope.jpg";

		//SD
		String AttachName = dstDirectory.getAbsolutePath()+ "/" + fileName;
		try (FileOutputStream out = new FileOutputStream(AttachName)) {
		  boolean saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		  out.flush();
		  return saved;
		} catch (Exception e) {
		  return false;
		}
	}

	 void initImageData(int scale_width, int scale_height, int scaleNum, String[] str){
		 Display disp = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	     width = disp.getWidth(); // ディスプレイの幅を取得

	     // The clip is square, so dividing by its height gives the factor that fits it to the
	     // screen width.
	     new_scale = scale = (float)width / (float)clipping_height;
	     magnification_num = scaleNum;

	     //倍率の数は最大8個まで
	     if(magnification_num > 8){
	    	 // Limited to 8 lenses.
	    	 magnification_num = 8;
	     }

	     magnification = new float[magnification_num];

	    for(int n = 0; n < magnification_num; n++){
	     // str must have at least magnification_num entries; for example, "640 ×480" parses to
	     // 640, giving 2.0.
	     magnification[n] = getwidthSize(str[n])/ 320.0f;
	    }
	    //対物レンズの設定
		mBitmapObjectiveLens = new Bitmap[magnification_num];
		for(int i = 0; i < magnification_num; i++){
	           //対物レンズを設定
			mBitmapObjectiveLens[i] = BitmapFactory.decodeResource(getResources(),R.drawable.lens);
			// objectivelenspos starts at 0, so the first lens is highlighted initially.
			if(i == objectivelenspos){
	    		mBitmapObjectiveLens[i] = resizeBitmap(setTextBitmap(mBitmapObjectiveLens[i],magnification[i], true), width/ magnification_num, (int)(width/magnification_num / 1.3f));
			}else{
	    		mBitmapObjectiveLens[i] = resizeBitmap(setTextBitmap(mBitmapObjectiveLens[i],magnification[i], false), width/ magnification_num, (int)(width/magnification_num / 1.3f));

			}
		}

        mImageView2.setImageBitmap(objectiveLensBitmap());

	}

  //数字データを取り出す
	public int getwidthSize(String str){

		// Keeps the text before the character that precedes "×"; if "×" is absent, indexOf returns
		// -1 and substring throws.
		return Integer.valueOf(str.substring(0,str.indexOf("×")-1));
	}

		/**
		 * Updates the clip size, applies the pending scale, and decodes the frame into mIntImage.
		 */
		void cameraLoop(byte[] YUV_data,int clipping){
			clipping_height = clipping;
			clipping_width = clipping;
			scale = new_scale;

			//YUV->RGB
		    decodeYUV420SP(YUV_data, clipping_width, clipping_height, mIntImage);
		}

		void invalidate(){
			mGraphicsView.invalidate();
		}

		void backFocus(){
			focus_flag = false;
		}
				//色演算実際の計算式
				public static void decodeYUV420SP(byte[] yuv420sp, int width, int height, int[] rgb) {
				    final int frameSize = width * height;
				    int yp = 0;
				    for (int j = 0; j < height; j++) {
				        // Two luma rows share one chroma row, hence j>>1.
				        int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
				        for (int i = 0; i < width; i++) {
				            int y = (0xff & yuv420sp[yp]) - 16;
				            if (y < 0) y = 0;
				            // A new V/U pair is read on even columns and reused for the following
				            // odd column.
				            if ((i & 1) == 0) {
				                v = (0xff & yuv420sp[uvp++]) - 128;
				                u = (0xff & yuv420sp[uvp++]) - 128;
				            }
				            // Fixed-point math with 10 fractional bits; after clamping to 18 bits,
				            // the shifts move bits 10 to 17 of each channel into its output byte.
				            int y1192 = 1192 * y;
				            int r = (y1192 + 1634 * v);
				            int g = (y1192 - 833 * v - 400 * u);
				            int b = (y1192 + 2066 * u);
				            r = r < 0 ? 0 : (r < 262143) ? r : 262143;
				            g = g < 0 ? 0 : (g < 262143) ? g : 262143;
				            b = b < 0 ? 0 : (b < 262143) ? b : 262143;
				            rgb[yp++] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
				        }
				    }
				}

		@Override
		protected void onDestroy() {
		 // Frees the sound pool's native resources along with the activity.
		 soundpool.release();
		 System.gc();
		 super.onDestroy();
		} // onDestroy()
}
