/*
 * A screen listing a category's figures one level at a time. It reads the category from the
 * "category" extra, starts at level 0, and builds a new adapter each time a level button is
 * clicked. Clicks on the row buttons are handled by FigureRowsActivity.
 */
package ssz.com;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The figures of a category (or "My Figures", "Favorites") at the chosen level.
 */
public class FigureListActivity extends FigureRowsActivity {

	/**
	 * The index in this array is the level passed to the adapter, from 0 for beginner to 3 for
	 * master.
	 */
	private static final int[] LEVEL_BUTTONS = { R.id.beginner_button,
			R.id.interm_button, R.id.advanced_button, R.id.master_button };

	private String mCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_figure_list);

		mCategory = getIntent().getStringExtra("category");
		((TextView) findViewById(R.id.list_header_text)).setText(mCategory);
		mListView = (ListView) findViewById(R.id.figure_list);
		showLevel(0);
	}

	public void levelButtonClickHandler(View v) {
		for (int level = 0; level < LEVEL_BUTTONS.length; level++) {
			// A view that is not in the array matches no index and changes nothing.
			if (LEVEL_BUTTONS[level] == v.getId()) {
				showLevel(level);
			}
		}
	}

	private void showLevel(int level) {
		for (int i = 0; i < LEVEL_BUTTONS.length; i++) {
			// Only the button whose index equals the level stays selected; the others are cleared.
			findViewById(LEVEL_BUTTONS[i]).setSelected(i == level);
		}
		// A new adapter each time, so the rows are rebuilt for the chosen level.
		mListView.setAdapter(new PackageFigureListAdapter(this, mCategory, level));
	}
}
