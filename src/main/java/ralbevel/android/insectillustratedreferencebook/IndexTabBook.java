/*
 * Builds a tab host with twenty-six tabs, one per letter a to z, each showing IndexDBDisplay for
 * that letter. Each tab gets its own Intent whose INITIAL extra is the single letter on its
 * indicator, so the hosted list runs exactly one query, kana_index like the letter followed by %.
 * Tags run tab1 to tab26 in alphabetical order. Every INITIAL here is one byte in Shift_JIS, so
 * the hosted list treats it as non-Japanese and its menu opens IndexTabBook_jp.
 */
package ralbevel.android.insectillustratedreferencebook;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

public class IndexTabBook extends TabActivity {
    /** Called when the activity is first created. */
	// 英語用はじめの音
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The left icon feature has to be requested before setContentView and its drawable set
        // after it, hence this order.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.activity_tab_layout);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);

        // TabActivity expects the layout set above to contain the TabHost returned here; tabs
        // appear in the order they are added.
        final TabHost tabHost = getTabHost();
        Intent intent;
        TabHost.TabSpec spec;

       // A new Intent per tab keeps each tab's INITIAL separate; the extra is put on the same
       // object that was passed to setContent.
       intent = new Intent().setClass(this, IndexDBDisplay.class);
       // The tag must be unique within the host; the indicator shows only the letter, as the icon
       // argument is null.
       spec = tabHost.newTabSpec("tab1").setIndicator("a", null).setContent(intent);
       // IndexDBDisplay reads this value as INITIAL in onCreate and onResume, so "a" lists rows
       // whose kana_index starts with a.
       intent.putExtra("INITIAL" , "a");
       tabHost.addTab(spec);

       // Each following block repeats the pattern for the next letter; to add or reorder letters,
       // keep tag, indicator and INITIAL in step.
       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab2").setIndicator("b", null).setContent(intent);
       intent.putExtra("INITIAL" , "b");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab3").setIndicator("c", null).setContent(intent);
       intent.putExtra("INITIAL" , "c");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab4").setIndicator("d", null).setContent(intent);
       intent.putExtra("INITIAL" , "d");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab5").setIndicator("e", null).setContent(intent);
       intent.putExtra("INITIAL" , "e");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab6").setIndicator("f", null).setContent(intent);
       intent.putExtra("INITIAL" , "f");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab7").setIndicator("g", null).setContent(intent);
       intent.putExtra("INITIAL" , "g");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab8").setIndicator("h", null).setContent(intent);
       intent.putExtra("INITIAL" , "h");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab9").setIndicator("i", null).setContent(intent);
       intent.putExtra("INITIAL" , "i");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab10").setIndicator("j", null).setContent(intent);
       intent.putExtra("INITIAL" , "j");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       // For tab k, IndexDBDisplay.check("k") sees one Shift_JIS byte, so fjapanese stays false
       // there.
       spec = tabHost.newTabSpec("tab11").setIndicator("k", null).setContent(intent);
       intent.putExtra("INITIAL" , "k");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab12").setIndicator("l", null).setContent(intent);
       intent.putExtra("INITIAL" , "l");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab13").setIndicator("m", null).setContent(intent);
       intent.putExtra("INITIAL" , "m");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab14").setIndicator("n", null).setContent(intent);
       intent.putExtra("INITIAL" , "n");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab15").setIndicator("o", null).setContent(intent);
       intent.putExtra("INITIAL" , "o");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab16").setIndicator("p", null).setContent(intent);
       intent.putExtra("INITIAL" , "p");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab17").setIndicator("q", null).setContent(intent);
       intent.putExtra("INITIAL" , "q");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab18").setIndicator("r", null).setContent(intent);
       intent.putExtra("INITIAL" , "r");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab19").setIndicator("s", null).setContent(intent);
       intent.putExtra("INITIAL" , "s");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab20").setIndicator("t", null).setContent(intent);
       intent.putExtra("INITIAL" , "t");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab21").setIndicator("u", null).setContent(intent);
       intent.putExtra("INITIAL" , "u");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab22").setIndicator("v", null).setContent(intent);
       intent.putExtra("INITIAL" , "v");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab23").setIndicator("w", null).setContent(intent);
       intent.putExtra("INITIAL" , "w");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab24").setIndicator("x", null).setContent(intent);
       intent.putExtra("INITIAL" , "x");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       spec = tabHost.newTabSpec("tab25").setIndicator("y", null).setContent(intent);
       intent.putExtra("INITIAL" , "y");
       tabHost.addTab(spec);

       intent = new Intent().setClass(this, IndexDBDisplay.class);
       // Last tab, tag tab26 for z; selected by number it is index 25.
       spec = tabHost.newTabSpec("tab26").setIndicator("z", null).setContent(intent);
       intent.putExtra("INITIAL" , "z");
       tabHost.addTab(spec);

       // Index 0 is the first tab added, the a tab, so the book opens on letter a.
       tabHost.setCurrentTab(0);
    }
}
