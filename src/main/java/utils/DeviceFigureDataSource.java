/*
 * Wraps the device_figure SQLite table, reached through MySQLiteHelper, with insert, delete, full
 * read and table recreation. open() must be called before any row operation, because database
 * stays null until then, and close() afterwards; Helper opens and closes around each single call.
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import models.DeviceFigure;

public class DeviceFigureDataSource {
	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Order matters: cursorToDeviceFigure reads positions 0, 1 and 2 as id, figure and key.
	 */
	private String[] allColumns = { "_id", "_figure", "key" };
	

	public DeviceFigureDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}
	
	public DeviceFigureDataSource(Context context, int dbVersion) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	
	public void recreateDeviceFigureTables() {
		dbHelper.recreateDevicFigure();
	}

	public DeviceFigure createDeviceFigure(DeviceFigure deviceFigure) {
		ContentValues values = new ContentValues();
		values.put("_figure", deviceFigure.getFigure());
		values.put("key", deviceFigure.getEncryptkey());
		// Inserts, then reads the row back by the id that insert returned, so the caller gets the
		// stored row with its assigned _id.
		long insertId = database.insert("device_figure", null,
				values);
		Cursor cursor = database.query("device_figure",
				allColumns, "_id = " + insertId, null,
				null, null, null, null);
		cursor.moveToFirst();
		DeviceFigure newDeviceFigure = cursorToDeviceFigure(cursor);
		cursor.close();
		return newDeviceFigure;
	}

	public void deleteDeviceFigure(DeviceFigure deviceFigure) {
		long id = deviceFigure.getId();
		database.delete("device_figure", "_id = " + id, null);
	}

	public List<DeviceFigure> getAllDeviceFigures() {
		List<DeviceFigure> deviceFigures = new ArrayList<DeviceFigure>();

		Cursor cursor = database.query("device_figure", allColumns,
				null, null, null, null, null);

		// On an empty table moveToFirst finds no row and isAfterLast is already true, so an empty
		// list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DeviceFigure deviceFigure = cursorToDeviceFigure(cursor);
			deviceFigures.add(deviceFigure);
			cursor.moveToNext();
		}
		
		// Make sure to close the cursor
		cursor.close();
		return deviceFigures;
	}

	private DeviceFigure cursorToDeviceFigure(Cursor cursor) {
		DeviceFigure deviceFigure = new DeviceFigure(cursor.getString(0), cursor.getString(1), cursor.getString(2));
		return deviceFigure;
	}
}
