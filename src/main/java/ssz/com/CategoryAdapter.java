/*
 * A list adapter that shows each string of its list as one text row. The public constructor fills
 * it from CategoryDataSource, while the protected one lets a subclass such as MusicAdapter supply
 * its own strings and change the row.
 */
package ssz.com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One text row a category or active package; getItem gives the row's text.
 */
public class CategoryAdapter extends BaseAdapter {

	private LayoutInflater mInflator;
	private ArrayList<String> mItems;

	public CategoryAdapter(Context c) {
		this(c, new CategoryDataSource().getmCategoryPool());
	}

	/**
	 * The list is kept as given, not copied, so later changes to it show after the next refresh.
	 */
	protected CategoryAdapter(Context c, ArrayList<String> items) {
		mInflator = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow the row order, not the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and a new row is inflated only otherwise; either way the text
		// is set again, because a reused row still shows its old item.
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.category_list_item, parent,
					false);
		}
		TextView text = (TextView) convertView
				.findViewById(R.id.category_list_item_text);
		text.setText(mItems.get(position));
		return convertView;
	}
}
