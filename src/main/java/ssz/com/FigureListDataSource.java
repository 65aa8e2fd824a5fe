package ssz.com;

import java.util.ArrayList;

import models.Figure;

/**
 * The nice names of the figures a list shows: a package's figures (level -1), "My Figures" (the
 * purchased ones at the level), "Favorites", or a category at the level.
 */
public class FigureListDataSource {

	private ArrayList<String> mFigurePool = new ArrayList<String>();

	public ArrayList<String> getmFigurePool() {
		return mFigurePool;
	}

	public FigureListDataSource(String name, int level) {
		if (level == -1) {
			mFigurePool.addAll(models.Package.getPackageByName(name).getFigureNiceNames());
		} else if (name.equals("My Figures")) {
			mFigurePool.addAll(Figure.getMyFigureNamesByLevel(level));
		} else if (name.equals("Favorites")) {
			for (String figureName : Figure.getFavoritesNames()) {
				Figure figure = Figure.getFigureByName(figureName);
				if (figure != null) {
					mFigurePool.add(figure.getNiceName());
				}
			}
		} else {
			mFigurePool.addAll(Figure.getFigureNamesInCategoryAndLevel(name, level));
		}
	}

	public int getDataSourceLength() {
		return mFigurePool.size();
	}
}
