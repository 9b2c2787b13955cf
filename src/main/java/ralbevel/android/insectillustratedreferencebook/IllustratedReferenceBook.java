/*
 * Start screen: it loads a banner ad, shows a title image and keeps a launch counter in shared
 * preferences. Its four buttons open IndexTabBook_jp or IndexTabBook depending on locale,
 * DBDisplay, Observe and Help, and a long press on the Help button opens BackUp instead. If camera
 * or external-storage write permission is missing, it requests both together.
 */
package ralbevel.android.insectillustratedreferencebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;

public class IllustratedReferenceBook extends Activity {
    private AdView mAdView;
    private ImageView       mImageView = null;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    public static final String PREFERENCES_FILE_NAME = "PreferencesFile";
    /**
     * Launch counter, stored under COUNT in the same preferences file that Details uses.
     */
    private int count;

    private static final int REQUEST_CAMERA_PERMISSION = 200;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
      //アプリタイトルの表示を許可します。
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

        // The left-icon feature requested above must come before setContentView, and its drawable
        // can only be set after it.
        setContentView(R.layout.main);

		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);

		// Initializes the Mobile Ads SDK with the app id before the banner makes its first
		// request.
		MobileAds.initialize( this , "ca-app-pub-0000000000000000~0000000000" );
		mAdView = (AdView) findViewById(R.id.ad_view); 
		SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
		// A first launch reads the default 0, so the stored value becomes 1.
		count = settings.getInt("COUNT" ,0);
		
		count++;
		// The counter wraps: a stored 9 becomes 10 and then 0, so the values cycle 1, 2, ... 9, 0.
		if(count > 9)
			count=0;
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("COUNT", count);
		// commit writes synchronously and returns a success flag, which is not checked here.
		editor.commit();
		
		// The emulator is registered as a test device, so it receives test ads.
		AdRequest adRequest = new AdRequest.Builder()
							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
							.build();
		mAdView.loadAd(adRequest);

        mImageView  = (ImageView)findViewById(R.id.ImageView01);
		mImageView.setImageResource(R.drawable.illustratedreferencebook);

        button1 = (Button)findViewById(R.id.Button01);
        button1.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
         		Locale locale = Locale.getDefault();
         		// Only an exact ja_JP default locale opens IndexTabBook_jp; plain ja or Japanese
         		// with another region opens IndexTabBook.
         		if (Locale.JAPAN.equals(locale)) {
                     Intent intent = new Intent(IllustratedReferenceBook.this,IndexTabBook_jp.class);
                     startActivityForResult(intent, 0);
         		} else {
                     Intent intent = new Intent(IllustratedReferenceBook.this,IndexTabBook.class);
                     startActivityForResult(intent, 0);
         		}
             }
         });

        button2 = (Button)findViewById(R.id.Button02);
        button2.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                     Intent intent = new Intent(IllustratedReferenceBook.this,DBDisplay.class);
                     startActivityForResult(intent, 1);
             }
         });

        button3 = (Button)findViewById(R.id.Button03);
        button3.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                     Intent intent = new Intent(IllustratedReferenceBook.this,Observe.class);
                     startActivityForResult(intent, 2);
             }
         });

        button4 = (Button)findViewById(R.id.Button04);
        button4.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                     Intent intent = new Intent(IllustratedReferenceBook.this,Help.class);
                     // Help and BackUp both use request code 3.
                     startActivityForResult(intent, 3);
             }
         });
        button4.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                 Intent intent = new Intent(IllustratedReferenceBook.this,BackUp.class);
                 startActivityForResult(intent, 3);
                 // Returning true consumes the long press, so the ordinary click that opens Help
                 // does not also fire.
                 return true;
              }
        });

		// requestPermissions shows the system prompt asynchronously, so onCreate returns without
		// waiting for the user's answer.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
			 || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			 ActivityCompat.requestPermissions(this, new String[]{
					 android.Manifest.permission.CAMERA,
					 android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				},
					 REQUEST_CAMERA_PERMISSION);
		 }

    }

    @Override
    protected void onDestroy(){
    	super.onDestroy();
    }

}
