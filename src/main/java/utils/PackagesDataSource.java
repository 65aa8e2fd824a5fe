/*
 * Stores and reads Package rows in the package table through MySQLiteHelper. open must be called
 * before any other method, since it sets the database field they use, and close releases the
 * helper's database. Rows read back are turned into Package objects by column position.
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import models.Package;

public class PackagesDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Order must match the Package constructor arguments used in cursorToPackage. isPurchased is
	 * not read.
	 */
	private String[] allColumns = { MySQLiteHelper.PACKAGE_COLUMN_ID,
			MySQLiteHelper.PACKAGE_COLUMN_NAME,
			MySQLiteHelper.PACKAGE_COLUMN_UNIQUE_NAME,
			MySQLiteHelper.PACKAGE_COLUMN_COST,
			MySQLiteHelper.PACKAGE_COLUMN_IS_ACTIVE,
			MySQLiteHelper.PACKAGE_COLUMN_FIGURES };

	public PackagesDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public PackagesDataSource(Context context, int dbVersion) {
		// Sets the static version for every helper built afterward, including those of
		// VideosDataSource. A value above the stored one makes onUpgrade empty the figure and
		// package tables.
		MySQLiteHelper.DATABASE_VERSION = dbVersion;
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public Package createPackage(Package _package) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.PACKAGE_COLUMN_ID, _package.getId());
		values.put(MySQLiteHelper.PACKAGE_COLUMN_NAME, _package.getName());
		values.put(MySQLiteHelper.PACKAGE_COLUMN_UNIQUE_NAME, _package.getUniqueName());
		values.put(MySQLiteHelper.PACKAGE_COLUMN_COST, _package.getCost());
		values.put(MySQLiteHelper.PACKAGE_COLUMN_IS_ACTIVE, _package.IsActive());
		values.put(MySQLiteHelper.PACKAGE_COLUMN_FIGURES, _package.getFiguresUnparsed());
		// A package already stored under that id, from an earlier sync, is replaced.
		long insertId = database.insertWithOnConflict(MySQLiteHelper.TABLE_Package, null,
				values, SQLiteDatabase.CONFLICT_REPLACE);
		// _id is the integer primary key and is given explicitly, so the returned row id equals
		// the package id, e.g. id 7 reads back the row where _id = 7.
		Cursor cursor = database.query(MySQLiteHelper.TABLE_Package, allColumns,
				MySQLiteHelper.PACKAGE_COLUMN_ID + " = " + insertId, null,null, null, null, null);
		cursor.moveToFirst();
		Package newPackage = cursorToPackage(cursor);
		cursor.close();

		return newPackage;
	}


	public void deletePackage(Package _package) {
		long id = _package.getId();
		// Deletes by _id, which for packages is the id the caller supplied to createPackage.
		database.delete(MySQLiteHelper.TABLE_Package,
				MySQLiteHelper.PACKAGE_COLUMN_ID + " = " + id, null);
	}

	public List<Package> getAllPackages() {
		List<Package> packages = new ArrayList<Package>();

		Cursor cursor = database.query(MySQLiteHelper.TABLE_Package, allColumns,null,
				null, null, null, null);

		// On an empty table moveToFirst fails and isAfterLast is already true, so an empty list is
		// returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Package _package = cursorToPackage(cursor);
			packages.add(_package);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();

		return packages;
	}

	private Package cursorToPackage(Cursor cursor) {
		// getString on the integer _id returns its text, e.g. 7 becomes "7", the same string form
		// the Package constructor gets from JSON.
		Package _package = new Package(cursor.getString(0),
				cursor.getString(1),
				cursor.getString(2),
				cursor.getString(3),
				cursor.getString(4),
				cursor.getString(5));

		return _package;
	}

}
