/*
 * Builds a tab host with ten tabs, one per row of the hiragana table, each showing IndexDBDisplay
 * for that row. The indicator shows only the row's first kana, while INITIAL lists every kana the
 * row covers, voiced and semi-voiced forms included, and IndexDBDisplay runs one kana_index query
 * per character. The first character is two bytes in Shift_JIS, so the hosted list's menu opens
 * IndexTabBook.
 */
package ralbevel.android.insectillustratedreferencebook;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

public class IndexTabBook_jp extends TabActivity {
    /** Called when the activity is first created. */
	// 日本語用はじめの音
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.activity_tab_layout);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);

        final TabHost tabHost = getTabHost();
        Intent intent;
        TabHost.TabSpec spec;

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab1").setIndicator("あ", null).setContent(intent);
       // The five characters give five queries, あ% through お%, shown in this order.
       intent.putExtra("INITIAL" , "あいうえお");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab2").setIndicator("か", null).setContent(intent);
       intent.putExtra("INITIAL" , "かきくけこがぎぐげご");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab3").setIndicator("さ", null).setContent(intent);
       intent.putExtra("INITIAL" , "さしすせそざじずぜぞ");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab4").setIndicator("た", null).setContent(intent);
       intent.putExtra("INITIAL" , "たちつてとだぢづでど");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab5").setIndicator("な", null).setContent(intent);
       intent.putExtra("INITIAL" , "なにぬねの");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab6").setIndicator("は", null).setContent(intent);
       // This row covers fifteen characters, plain, voiced and semi-voiced, so results for ぱ
       // follow those for ぼ.
       intent.putExtra("INITIAL" , "はひふへほばびぶべぼぱぴぷぺぽ");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab7").setIndicator("ま", null).setContent(intent);
       intent.putExtra("INITIAL" , "まみむめも");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab8").setIndicator("や", null).setContent(intent);
       intent.putExtra("INITIAL" , "やゆよ");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab9").setIndicator("ら", null).setContent(intent);
       intent.putExtra("INITIAL" , "らりるれろ");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab10").setIndicator("わ", null).setContent(intent);
       // Only わ is listed, so this tab runs a single query.
       intent.putExtra("INITIAL" , "わ");
       tabHost.addTab(spec);

       // Opens on the first tab added, the あ row.
       tabHost.setCurrentTab(0);
    }
}
