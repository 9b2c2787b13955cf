/*
 * Builds a scrolling text screen in code, without a layout: onCreate puts a padded TextView
 * holding the string resource returned by text() inside a ScrollView, and shows the launcher icon
 * in the title bar. Method reuses the screen by changing only text().
 */
package ralbevel.android.insectillustratedreferencebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows how to use the app; the text is the string resource that text() names.
 */
public class Help extends Activity {
	private ScrollView mScrollView;
	private TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, and its icon can only be set
		// after it, so these two calls bracket the content.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);

		mTextView = new TextView(this);
		mTextView.setPadding(16, 16, 16, 16);
		mTextView.setText(text());
		mScrollView = new ScrollView(this);
		mScrollView.addView(mTextView);

		setContentView(mScrollView);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
	}

	protected int text() {
		return R.string.help_text;
	}
}
