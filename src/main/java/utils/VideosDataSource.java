/*
 * Stores and reads Figure rows in the figure table through MySQLiteHelper. open must run first to
 * set the database field, and close releases it. Inserted figures get an autoincremented _id,
 * which cursorToFigure reads back into the Figure so deleteFigure can find the row later.
 * Purchases are recorded by figure name.
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import models.Figure;

public class VideosDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Order must match cursorToFigure: index 0 is _id, the figure's id, and indexes 1 to 7 feed
	 * the Figure constructor.
	 */
	private String[] allColumns = { MySQLiteHelper.FIGURE_COLUMN_ID,
			MySQLiteHelper.FIGURE_COLUMN_NAME,
			MySQLiteHelper.FIGURE_COLUMN_COST,
			MySQLiteHelper.FIGURE_COLUMN_CATEGORY,
			MySQLiteHelper.FIGURE_COLUMN_LEVEL,
			MySQLiteHelper.FIGURE_COLUMN_DESCRIPTION,
			MySQLiteHelper.FIGURE_COLUMN_SCENE_NUMBER, MySQLiteHelper.FIGURE_COLUMN_ISPURCHASED};

	public VideosDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public VideosDataSource(Context context, int dbVersion) {
		// Changes the static version for all helpers built afterward, including
		// PackagesDataSource's. A value higher than the stored one empties the figure and package
		// tables through onUpgrade.
		MySQLiteHelper.DATABASE_VERSION = dbVersion;
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public Figure createFigure(Figure figure) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.FIGURE_COLUMN_NAME, figure.getName());
		values.put(MySQLiteHelper.FIGURE_COLUMN_COST, figure.getCost());
		values.put(MySQLiteHelper.FIGURE_COLUMN_CATEGORY, figure.getCategory());
		values.put(MySQLiteHelper.FIGURE_COLUMN_LEVEL, figure.getLevel());
		values.put(MySQLiteHelper.FIGURE_COLUMN_DESCRIPTION, figure.getDescriptionUnParsed());
		values.put(MySQLiteHelper.FIGURE_COLUMN_SCENE_NUMBER, figure.getmSceneNumber());
		values.put(MySQLiteHelper.FIGURE_COLUMN_ISPURCHASED, figure.isPurchased());
		// No _id is given, so SQLite assigns the next one and insert returns it; the query below
		// uses it to read the stored row back with its id.
		long insertId = database.insert(MySQLiteHelper.TABLE_Figure, null,
				values);
		Cursor cursor = database.query(MySQLiteHelper.TABLE_Figure, allColumns,
				MySQLiteHelper.FIGURE_COLUMN_ID + " = " + insertId, null,null, null, null, null);
		cursor.moveToFirst();
		Figure newFigure = cursorToFigure(cursor);
		cursor.close();

		return newFigure;
	}

	public void setFigurePurchased(String figureName) {

		try {

			ContentValues values = new ContentValues();
			// Every row whose name matches is marked with 1, and a SQLException is caught without
			// being reported.
			values.put(MySQLiteHelper.FIGURE_COLUMN_ISPURCHASED, 1);
			String[] names = { figureName };
			database.update(MySQLiteHelper.TABLE_Figure, values, MySQLiteHelper.FIGURE_COLUMN_NAME + "=?", names);
		} catch (SQLException e) {
		}
	}

	public void deleteFigure(Figure figure) {
		// The id is the one cursorToFigure set, so pass a Figure obtained from this class.
		long id = figure.getId();
		database.delete(MySQLiteHelper.TABLE_Figure,
				MySQLiteHelper.FIGURE_COLUMN_ID + " = " + id, null);
	}

	public List<Figure> getAllFigures() {
		List<Figure> figures = new ArrayList<Figure>();

		Cursor cursor = database.query(MySQLiteHelper.TABLE_Figure, allColumns,null,
				null, null, null, null);

		// An empty table yields an empty list, as moveToFirst fails and isAfterLast is already
		// true.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Figure figure = cursorToFigure(cursor);
			figures.add(figure);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();

		return figures;
	}

	private Figure cursorToFigure(Cursor cursor) {
		// Column 0 is the row id, which deleteFigure needs.
		Figure figure = new Figure(cursor.getString(1),
				cursor.getString(2), cursor.getString(3),
				cursor.getString(4), cursor.getString(5), cursor.getString(6),
				cursor.getInt(7));
		figure.setId(cursor.getInt(0));

		return figure;
	}

}
