/*
 * A camera preview surface that opens the default camera when the surface is created, chooses a
 * preview size from a filtered, ascending list of supported sizes, and hands a centred square crop
 * of each YUV frame to an Observe through cameraLoop. While a frame is processed its callback is
 * detached, then re-attached and a redraw requested. surfaceChanged must run sort before setSize
 * or the size fallback can use preview_size_data, and setClass must be called before frames
 * arrive, since mClass is used without a null check.
 */
package ralbevel.android.insectillustratedreferencebook;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

public class CameraViewPortrait extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {
	
	private int previewWidth = 320;
	private int previewHeight = 240;
	private int clipping_width = 240;
	private int clipping_height = 240;
	
	Boolean clipping_flag = false;
	String[] preview_size_data;
	/**
	 * One shared crop buffer, 240×240×1.5 = 86,400 bytes at the starting size, returned by
	 * clipping for every frame.
	 */
	byte[] data;
	
	/**
	 * Counts consecutive frames with the wrong size. After more than four, the preview falls back
	 * to preview_size_data[6], or to the last size when there are fewer.
	 */
	int count = 0;
	
	private SurfaceHolder holder;
	private Camera camera;
	Observe mClass = null;
	
	public void setClass(Observe class_data){
		 mClass = class_data;
	}
	
	public CameraViewPortrait(Context context) {
		super(context);
		initialize();
	}

	public CameraViewPortrait(Context context, AttributeSet attrs) { 
		super(context, attrs);
		initialize();
	}
	
	private Handler mHandler = new Handler(){
	    @Override
		public void handleMessage(Message msg) {
	    	if (msg.what == 0) {
			    new Thread(new Runnable() {
			    	@Override
				    public void run() {
			    		try {
							Thread.sleep(1000);  // 1秒待つ
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				    }
			    }).start();
		    }
	    }
	};
	
	// プレビューデータが届いた場合はこっちのメソッドが実行される
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
	    // Detaching the callback keeps further frames from arriving while this one is cropped;
	    // restartPreview attaches it again.
	    pausePreview();
		
		// clipping_flag makes setClipping refuse while a crop is in progress.
		clipping_flag = true;
		// YUV420のフレームサイズと一致する場合のみ処理する
		if(data.length == previewWidth*previewHeight*1.5){
			mClass.cameraLoop(clipping(data),clipping_width);
			count = 0;
		}else{
			// count is not reset on a fallback, so every further wrong-sized frame calls setSize
			// again until a matching frame sets it back to zero.
			if(count++ > 3){
		        // With four kept sizes this picks index 3; with eight or more it picks index 6.
		        setSize(Math.min(6, preview_size_data.length - 1));
			}
		}

		clipping_flag = false;
		restartPreview();
		mClass.invalidate();
	}
	
	// 輝度面と色差面から中央部分を切り抜く
	public byte[] clipping (byte[] yuv_data) {
	    int c = 0;
	    // An index out of range ends the copy early and returns the buffer partly updated.
	    try{
		for (int b = 0; b < clipping_height*1; b++) {
			for (int a = 0; a < clipping_width; a++) {
				// At 320×240 with a 240 crop the vertical offset is 320×0/2 = 0 and the horizontal
				// one (320−240)/2 = 40, so columns 40 to 279 of rows 0 to 239 are copied.
				data[c++] = yuv_data[(previewWidth*(previewHeight-clipping_width)/2) + a + ((previewWidth-clipping_width)/2) + (previewWidth * b)];
			}
		}
		for (int b = 0; b < clipping_height*0.5; b++) {
			for (int a = 0; a < clipping_width; a++) {
				// Chroma starts after the w×h luma plane and has half as many rows, so 120 rows of
				// 240 interleaved bytes are taken with the vertical offset halved.
				data[c++] = yuv_data[((previewWidth*(previewHeight-clipping_width)/2)/2) + a + ((previewWidth-clipping_width)/2) + (previewWidth * b) + (previewHeight * previewWidth)];
			}
		}
	    }catch(Exception e){
	    }catch(OutOfMemoryError e){
	    }
		return data;
	}
	
	// 画像のプレビューを停止
	public void pausePreview() {
		if (camera != null) {
			camera.setPreviewCallback(null);
		}
	}

	// 画像のプレビューを再開
	public void restartPreview() {
		if (camera != null) {
			camera.setPreviewCallback(this);
		}
	}

	// 各種イニシャライズ
	private void initialize() {

		// サーフェスホルダーの設定
		holder = getHolder();
		holder.addCallback(this);
		// Older Android versions need push buffers for a surface to show a camera preview.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		data = new byte[clipping_width*clipping_height*3/2];//切り抜きのサイズを指定
	}

	@Override
	// surfaceCreated イベント
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// カメラを開く
			camera = Camera.open();
			if(camera == null){
				camera = Camera.open(0);
			}
			// プレビューの表示先を指定
			camera.setPreviewDisplay(holder);
			// コールバックの指定（プレビューが来た場合にこのクラスのメソッドが実行されるようにする）
			camera.setPreviewCallback(this);
		} catch (Exception e) {
		}
	}

	@Override
	// surfaceChanged イベント
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// プレビューを開始
		// A camera that could not be opened gives no preview.
		if(camera == null){
			return;
		}
		
		List<Camera.Size> mSupportedPreviewSizes;
	    String str = "";

	    mSupportedPreviewSizes=camera.getParameters().getSupportedPreviewSizes();

		for(int a=0;a<mSupportedPreviewSizes.size();a++){
	        // Builds a comma-terminated list such as "320 × 240,640 × 480,".
	        str += (String.valueOf(mSupportedPreviewSizes.get(a).width)+" × "+String.valueOf(mSupportedPreviewSizes.get(a).height));
	        str += ",";
	    }
		sort(str);
		// A camera without the starting size starts at the first size that it supports.
		if(!(","+str).contains(","+previewWidth+" × "+previewHeight+",")){
			previewWidth = getwidthSize(preview_size_data[0]);
			previewHeight = getheightSize(preview_size_data[0]);
		}
		
	    Camera.Parameters parameters = camera.getParameters();
	    parameters.setPreviewSize(previewWidth,previewHeight);
	    camera.setParameters(parameters);
	    
		camera.startPreview();
		// Observe gets the chosen size and the kept size list once the preview has started.
		mClass.initImageData(previewWidth,previewHeight,preview_size_data.length,preview_size_data);		 
	}

	@Override
	// surfaceDestroyed イベント
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(camera == null){
			return;
		}
		// プレビューを取りやめ
		camera.stopPreview();
        // コールバックを開放
        camera.setPreviewCallback(null);
        // カメラを閉じる
        camera.release();
		// Clearing the field makes pausePreview, restartPreview and autoFocus do nothing
		// afterwards.
		camera = null;
	}
	
	//サイズソート
	public void sort(String size_list){
		String[] splitdata = size_list.split(",");
		for(int a = 0;splitdata.length-1 > a;a++){ 
			for(int b = 0;splitdata.length-1 > b;b++){
				if(getwidthSize(splitdata[b]) >= getwidthSize(splitdata[b+1])){
					String min_str = splitdata[b];				  
		    		splitdata[b] = splitdata[b+1];
		    		splitdata[b+1] = min_str;
				}
			}
		}

		// num counts the sorted entries narrower than 320, which the copies below skip.
		int min = 320;
		int num = 0;
		for(int b = 0;splitdata.length > b;b++){
			if(min <= getwidthSize(splitdata[b])){
				break;
			}
			num ++;
		}
		int same_num = 0;//重複解消用
		for(int b = num;splitdata.length-1 > b;b++){
			if(getwidthSize(splitdata[b])==getwidthSize(splitdata[b+1])){
				same_num ++;
			}
		}
		
		String[] widthdata = new String[splitdata.length-num-same_num];	
		int same_num_2 = 0;//重複解消用
		for(int b = num;splitdata.length-1 > b;b++){
			if(getwidthSize(splitdata[b])==getwidthSize(splitdata[b+1])){				
				same_num_2++;
			}else{
		        // An entry is kept only when the next width differs, so the last of each
		        // equal-width run survives.
		        widthdata[b-num-same_num_2] = splitdata[b];
			}
		}
		widthdata[splitdata.length-num-same_num-1] = splitdata[splitdata.length-1];
		
		same_num = 0;//重複数記憶変数
		for(int a = 0;widthdata.length-1 > a;a++){
			if(getheightSize(widthdata[a])==getheightSize(widthdata[a+1])){
		        if(!(getwidthSize(widthdata[a])*1.2f<getwidthSize(widthdata[a+1]))){
				    same_num ++;
		        }
			}
		}
		preview_size_data = new String[widthdata.length-same_num];
		int same_num_3 = 0;//逐次触った数
		for(int a = 0;widthdata.length-1 > a;a++){
			if(getheightSize(widthdata[a])==getheightSize(widthdata[a+1])){
		        if(!(getwidthSize(widthdata[a])*1.2f<getwidthSize(widthdata[a+1]))){
		        	same_num_3++;
		        }else{
		        	preview_size_data[a-same_num_3] = widthdata[a];
		        }
			}else{
	            preview_size_data[a-same_num_3] = widthdata[a];
			}
		}
		// The widest entry has no successor to compare with, so it is always kept.
		preview_size_data[widthdata.length-same_num-1] = widthdata[widthdata.length-1];
		
	}
	
	public int getwidthSize(String splitdata){
		int index = splitdata.indexOf("×");
		// Needs exactly one space on each side of ×: in "320 × 240" the × sits at index 4, leaving
		// "320" before it and "240" two places after it.
		return Integer.valueOf(splitdata.substring(0, index-1));
	}
	public int getheightSize(String splitdata){
		int index = splitdata.indexOf("×");
		return Integer.valueOf(splitdata.substring(index+2,splitdata.length()));
	}
	
	public Boolean setClipping(int clipping){
		// Refuses, changing nothing, while onPreviewFrame is cropping a frame.
		if(clipping_flag){
			return false;
		}
		clipping_width = clipping;
		clipping_height = clipping;
		return true;
    }
	
	/**
	 * index picks an entry of preview_size_data and must be below its length.
	 */
	public void setSize(int index){
		previewWidth = getwidthSize(preview_size_data[index]);
		previewHeight = getheightSize(preview_size_data[index]);
		
		// camera must be open here; the preview is stopped before the size changes and started
		// again after it.
		camera.stopPreview();
		pausePreview();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(previewWidth,previewHeight);
        camera.setParameters(parameters);
        restartPreview();

		// プレビューを開始
		camera.startPreview();
    }
	
	public void autoFocus() {
		if (camera != null) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
			        // backFocus is called whether the focus succeeded or not.
			        mClass.backFocus();
			    }
		    });
		}
    }
	
	
}
