package ssz.com;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.io.File;

import models.Figure;
import models.Tempo;
import models.ViewFB;

import salsa.Config;

import utils.UserOptionsManager;

/**
 * The buttons of the figure rows, shared by the figure list and the package screen. Their tags
 * hold the figure's name.
 */
public abstract class FigureRowsActivity extends Activity implements OnTaskCompletedListener {

	protected ListView mListView;

	private String mSampleFigure;

	/**
	 * Play when the figure is on the card, else Download.
	 */
	public void buyButtonClickHandler(View v) {
		Figure figure = Figure.getFigureByName((String) v.getTag());
		if (figure.isFigureOnCard()) {
			openPlayer(figure.getName(), false);
		} else {
			download(figure);
		}
	}

	public void repairButtonClickHandler(View v) {
		download(Figure.getFigureByName((String) v.getTag()));
	}

	/**
	 * Counts the sample; a figure not on the card is downloaded first and played when it lands.
	 */
	public void sampleButtonClickHandler(View v) {
		String figureName = (String) v.getTag();
		UserOptionsManager.getInstance(this).increaseSampleCountForFigure(figureName);
		((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
		if (Figure.exists(figureName)) {
			openPlayer(figureName, true);
		} else {
			mSampleFigure = figureName;
			download(Figure.getFigureByName(figureName));
		}
	}

	private void download(Figure figure) {
		new File(Config.getCardFigureDir()).mkdir();
		String name = figure.getName();
		new DownloadFigureAsync(this, figure,
				Figure.createVideoUrl(name, Tempo.Normal, ViewFB.Front),
				Figure.createVideoUrl(name, Tempo.Normal, ViewFB.Back),
				Figure.createVideoUrl(name, Tempo.Fast, ViewFB.Front),
				Figure.createVideoUrl(name, Tempo.Fast, ViewFB.Back)).execute(
				Figure.createVideoUrlOnServer(name, Tempo.Normal, ViewFB.Front),
				Figure.createVideoUrlOnServer(name, Tempo.Normal, ViewFB.Back),
				Figure.createVideoUrlOnServer(name, Tempo.Fast, ViewFB.Front),
				Figure.createVideoUrlOnServer(name, Tempo.Fast, ViewFB.Back));
	}

	@Override
	public void onTaskCompleted(String figureName) {
		((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
		if (figureName.equals(mSampleFigure)) {
			mSampleFigure = null;
			openPlayer(figureName, true);
		}
	}

	private void openPlayer(String figureName, boolean sample) {
		Intent i = new Intent(this, FigurePlayerActivity.class);
		i.putExtra("figure", figureName);
		i.putExtra("sample", sample);
		startActivity(i);
	}
}
