/*
 * Turns each DBListItem into one list row, filling an image view and three text views from layout
 * db_list_item.
 */
package ralbevel.android.insectillustratedreferencebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class DBListItemAdapter extends ArrayAdapter<DBListItem> {
	private LayoutInflater mInflater;

	/**
	 * getView below inflates its own layout, so the resource id given to ArrayAdapter is not used
	 * for list rows and 0 is passed.
	 */
	public DBListItemAdapter(Context context, int rid, List<DBListItem> lists) {
			super(context, rid, lists);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
			DBListItem item = getItem(position);
			// A new row view is inflated on every call, and convertView is not reused.
			View view = mInflater.inflate(R.layout.db_list_item, null);

			//アイコン
			ImageView image = (ImageView)view.findViewById(R.id.image);
			image.setImageBitmap(item.image);

			//タイトル(s_title)
			TextView title=(TextView)view.findViewById(R.id.t_title);
			title.setText(item.s_title);

			//説明(explanation)
			TextView explanation=(TextView)view.findViewById(R.id.t_explanation);
			// Explanations over 10 characters are cut to their first 10 followed by "...", so a
			// 15-character text shows 10 characters and the ellipsis, while one of exactly 10 is
			// shown whole.
			if(item.s_explanation.length()>10){
				explanation.setText(item.s_explanation.substring(0, 10)+"...");				
			}else{
				explanation.setText(item.s_explanation);				
			}

			//カテゴリー
			TextView category=(TextView)view.findViewById(R.id.t_category);
			category.setText(item.s_category);
			return view;
	}
}
