/*
 * Defines the app's SQLite schema in one database file, with table and column names shared as
 * constants by the data-source classes. onCreate builds the figure and package tables, and
 * onUpgrade drops and rebuilds those two. The device_figure table is created separately by
 * recreateDevicFigure. The version handed to the framework comes from a mutable static field, so
 * whatever value a data source sets before building a helper decides whether onUpgrade runs.
 */
package utils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {


	public static final String TABLE_Figure = "figure";
	public static final String TABLE_Package = "package";
	public static final String TABLE_Sound = "sound";
  	public static final String TABLE_DeviceFigure = "device_figure";

	public static final String FIGURE_COLUMN_ID = "_id";
	public static final String FIGURE_COLUMN_CATEGORY = "category";
	public static final String FIGURE_COLUMN_COST = "cost";
	public static final String FIGURE_COLUMN_NAME = "name";
	public static final String FIGURE_COLUMN_LEVEL = "level";
	public static final String FIGURE_COLUMN_DESCRIPTION = "description";
	public static final String FIGURE_COLUMN_SCENE_NUMBER = "scene_number";
	public static final String FIGURE_COLUMN_ISPURCHASED = "isPurchased";

	public static final String PACKAGE_COLUMN_ID = "_id";
	public static final String PACKAGE_COLUMN_UNIQUE_NAME = "unique_name";
	public static final String PACKAGE_COLUMN_NAME = "name";
	public static final String PACKAGE_COLUMN_COST = "cost";
	public static final String PACKAGE_COLUMN_IS_ACTIVE = "isactive";
	public static final String PACKAGE_COLUMN_FIGURES = "figures";
	public static final String PACKAGE_COLUMN_ISPURCHASED = "isPurchased";

  public static final String DEVICEFIGURE_ID = "_id";
  public static final String DEVICEFIGURE_FIGURE = "_figure";
  public static final String DEVICEFIGURE_KEY = "key";
	// Database Name
	private static final String DATABASE_NAME = "sdc.db";
	// Database version
	public static int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String CreateFigureTable = "create table "
			+ TABLE_Figure + "( " + FIGURE_COLUMN_ID
			+ " integer primary key autoincrement, " + FIGURE_COLUMN_CATEGORY
			+ " text not null, " + FIGURE_COLUMN_COST + " text not null, "
			+ FIGURE_COLUMN_NAME + " text not null, " + FIGURE_COLUMN_LEVEL
			+ " text not null, " + FIGURE_COLUMN_DESCRIPTION + " text not null, " + FIGURE_COLUMN_SCENE_NUMBER + " text not null, " + FIGURE_COLUMN_ISPURCHASED + " text not null);";

	/**
	 * PackagesDataSource supplies _id on insert, so this column holds the package's own id rather
	 * than an autoincremented one. isPurchased is the only column here that may be null.
	 */
	private static final String CreatePackageTable = "create table "
			+ TABLE_Package + "( " + PACKAGE_COLUMN_ID
			+ " integer primary key autoincrement, " + PACKAGE_COLUMN_NAME
			+ " text not null, " + PACKAGE_COLUMN_UNIQUE_NAME + " text not null, " + PACKAGE_COLUMN_COST
			+ " text not null, " + PACKAGE_COLUMN_IS_ACTIVE + " text not null, " + PACKAGE_COLUMN_FIGURES + " text not null, " + PACKAGE_COLUMN_ISPURCHASED + " integer);";

  /**
   * key has no declared type and may be null, while _figure is required.
   */
  private static final String CreateDeviceFigureTable = "create table "
        + TABLE_DeviceFigure + "( " + DEVICEFIGURE_ID
        + " integer primary key autoincrement, " + DEVICEFIGURE_FIGURE
        + " text not null, " + DEVICEFIGURE_KEY + ");";


    public MySQLiteHelper(Context context) {
		// The framework compares DATABASE_VERSION, as read at this moment, with the version stored
		// in the file. It calls onCreate for a new file or onUpgrade for a higher version on first
		// open.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

  public void recreateDevicFigure(){
    try {
      // Any existing device_figure rows are discarded before the table is rebuilt empty.
      getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + TABLE_DeviceFigure);
      getWritableDatabase().execSQL(CreateDeviceFigureTable);
    }catch (SQLException e){
      return;
    }finally {
      // The database is closed whether or not the SQL succeeded, so a database handle obtained
      // from this helper earlier is closed once this returns.
      if (getWritableDatabase() != null && getWritableDatabase().isOpen()) {
        getWritableDatabase().close();
      }
    }
  }
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CreateFigureTable);
		database.execSQL(CreatePackageTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// All figure and package rows are lost on upgrade, and the tables come back empty through
		// onCreate. device_figure is left as it is.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_Figure);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_Package);
		onCreate(database);
	}



}
