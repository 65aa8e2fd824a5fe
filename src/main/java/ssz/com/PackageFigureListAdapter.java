package ssz.com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import models.Figure;

import utils.UserOptionsManager;

/**
 * Builds the figure rows of one package, choosing Play, Download or Sample buttons from each
 * figure's cost and state.
 */
public class PackageFigureListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflator;
	private FigureListDataSource mDataSource;

	public PackageFigureListAdapter(Context c, String packageName) {
		this(c, packageName, -1);
	}

	/**
	 * The figures of a category (or "My Figures", "Favorites") at a level.
	 */
	public PackageFigureListAdapter(Context c, String category, int level) {
		mContext = c;
		mInflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDataSource = new FigureListDataSource(category, level);
	}

	/*
	 * Return the size of mDataSource (typically, the number of items in the
	 * list)
	 */
	@Override
	public int getCount() {
		return mDataSource.getDataSourceLength();
	}

	/*
	 * We'll just return the argument
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Returns the position, not the name. Names must be read from the data source.
		return position;
	}

	/*
	 * For the purpose of this app, return the position.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * Builds the row of a figure and sets its buttons according to its state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final String figureNameString = mDataSource.getmFigurePool().get(
				position);
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.figure_list_item, parent,
					false);
		}

		// Set the figure name in the TextView
		final TextView figureName = (TextView) convertView
				.findViewById(R.id.figure_list_item_text);
		figureName.setText(figureNameString);
		// Every name in the pool must resolve to a figure, because its fields are read without a
		// null check.
		final Figure figureAtPosition = Figure
				.getFigureByNiceName(figureNameString);

		// Repair button
		final ImageButton repairButton = (ImageButton) convertView
				.findViewById(R.id.repair_button);
		// Tags hold getName(), not the displayed nice name, so listeners receive the internal
		// name.
		repairButton.setTag(figureAtPosition.getName()); // Setting the tag of
															// the view to the
															// figure name, so
															// the click
															// listener will
															// know which view
															// was pressed
		final TextView repairText = (TextView) convertView
				.findViewById(R.id.repair_button_text);

		// Sample button
		final ImageButton sampleButton = (ImageButton) convertView
				.findViewById(R.id.sample_button);
		sampleButton.setTag(figureAtPosition.getName());
		final TextView sampleText = (TextView) convertView
				.findViewById(R.id.sample_button_text);

		// Buy (name changes to play / download / etc) button
		final ImageButton buyButton = (ImageButton) convertView
				.findViewById(R.id.buy_button);
		buyButton.setTag(figureAtPosition.getName());
		final TextView buyText = (TextView) convertView
				.findViewById(R.id.buy_button_text);

		// Rows are recycled, so each branch below sets every button's visibility explicitly. The
		// buy button is reset first because the not-bought branch hides it.
		buyButton.setVisibility(View.VISIBLE);
		buyText.setVisibility(View.VISIBLE);

		// Modifying the behaviour according to the situation
		if (Float.valueOf(figureAtPosition.getCost()) > 0) {
			if (figureAtPosition.isPurchased()) { // It is a paid figure we
													// previously bought
				sampleButton.setVisibility(View.GONE);
				sampleText.setVisibility(View.GONE);

				if (figureAtPosition.isFigureOnCard()) { // File already on card
															// -> make it a Play
															// button
					buyButton.setImageResource(R.drawable.play_button);
					buyText.setText("Play");
					repairButton.setVisibility(View.VISIBLE);
					repairText.setVisibility(View.VISIBLE);
				} else {
					buyButton.setImageResource(R.drawable.download_button);
					buyText.setText("Download");
					repairButton.setVisibility(View.GONE);
					repairText.setVisibility(View.GONE);
				}
			} else { // Not bought yet, have to offer a Sample option
				// Unbought paid figures show only Sample. Repair appears only when a purchased or
				// free figure's file is on the card.
				buyButton.setVisibility(View.GONE);
				buyText.setVisibility(View.GONE);
				sampleButton.setVisibility(View.VISIBLE);
				sampleText.setVisibility(View.VISIBLE);

				repairButton.setVisibility(View.GONE);
				repairText.setVisibility(View.GONE);

				// Enable the sample only if it may be viewed for this figure
				if (UserOptionsManager.getInstance(mContext)
						.canViewSampleForFigure(figureAtPosition.getName())) {
					sampleButton.setEnabled(true);
					sampleButton.setAlpha(1.0f);

				} else {
					// A blocked sample stays visible but is disabled and drawn at half opacity.
					sampleButton.setEnabled(false);
					sampleButton.setAlpha(0.5f);
				}
			}

		} else { // Free figure
			// Free figures never offer a sample, because they can be downloaded directly.
			if (figureAtPosition.isFigureOnCard()) { // Already on card, let's
														// play it
				buyButton.setImageResource(R.drawable.play_button);
				buyText.setText("Play");
				sampleButton.setVisibility(View.GONE);
				sampleText.setVisibility(View.GONE);
				repairButton.setVisibility(View.VISIBLE);
				repairText.setVisibility(View.VISIBLE);
			} else { // It is not on the card, download
				buyButton.setImageResource(R.drawable.download_button);
				buyText.setText("Download");
				sampleButton.setVisibility(View.GONE);
				sampleText.setVisibility(View.GONE);
				repairButton.setVisibility(View.GONE);
				repairText.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

}
