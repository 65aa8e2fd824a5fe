/*
 * Reuses CategoryAdapter's rows for the music or instructor names from MusicDataSource. It adds a
 * tick at the right end of the row whose text equals the selected name.
 */
package ssz.com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import models.SoundType;

/**
 * The music or instructor names, the selected one marked with a tick.
 */
public class MusicAdapter extends CategoryAdapter {

	private String mSelectedName;

	public MusicAdapter(Context c, SoundType soundType, String selectedName) {
		super(c, new MusicDataSource(soundType).getmMusicPool());
		mSelectedName = selectedName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		TextView text = (TextView) row.findViewById(R.id.category_list_item_text);
		// With a null selected name, equals is false for every row, so no row is ticked.
		int tick = getItem(position).equals(mSelectedName) ? R.drawable.tick : 0;
		// Set on every call, with 0 meaning no drawable, so a recycled row loses the tick it had
		// for an earlier item.
		text.setCompoundDrawablesWithIntrinsicBounds(0, 0, tick, 0);
		return row;
	}
}
