package it.garravia.mathwars.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Data access object to the important information that need to be
 * persisted
 * 
 */
public class StoryDAO {

	protected SQLiteDatabase db;
	
	private Context context;
	private DatabaseHelper helper;
	
	/*
	 * A Data access object is created and need to be initialized
	 * with the proper application-specific context
	 */
	public StoryDAO(Context context) {
		this.context = context;
	}

	/*
	 * Opening a writable db connection
	 */
	public void open() {
		// A fresh helper is made on each open. close() releases both the database and the helper.
		this.helper = new DatabaseHelper(context);
		this.db = helper.getWritableDatabase();
	}

	/*
	 * Closing both the db connection and the helper
	 */
	public void close() {
		// Call close() only after open(). Before that, db and helper are null.
		this.db.close();
		this.helper.close();
	}

	/*
	 * Query to retrieve the last savepoint entry
	 */
	public Cursor getLastSavePoint() {

		String sql = StoryMetadata.SQL_GET_LAST_SAVE_POINT;

		// The query has no placeholders, so the argument array is empty.
		Cursor cursor = db.rawQuery(sql, new String[] {});

		return cursor;
	}
	
	/*
	 * Insert a new save point entry
	 */
	public long insertSavePoint(String lastSpDetails) {

		ContentValues values = new ContentValues();

		// Every row uses the same id, so the table holds at most one row. A second insert breaks
		// the primary key and db.insert returns -1.
		values.put(StoryMetadata.ID, StoryMetadata.CURRENT_SAVE_POINT_ID);
		values.put(StoryMetadata.SAVED_AT, System.currentTimeMillis());
		values.put(StoryMetadata.DETAILS, lastSpDetails);

		return db.insert(StoryMetadata.TABLE_SAVE_POINT, null, values);
	}

	/*
	 * Update the save point
	 */
	public int updateSavePoint(String spDetails) {

		ContentValues values = new ContentValues();

		values.put(StoryMetadata.ID, StoryMetadata.CURRENT_SAVE_POINT_ID);
		values.put(StoryMetadata.SAVED_AT, System.currentTimeMillis());
		values.put(StoryMetadata.DETAILS, spDetails);

		// This binds the fixed id, so only the single save point row is touched.
		String where = StoryMetadata.ID + " = ?";
		String[] whereArgs = { "" + StoryMetadata.CURRENT_SAVE_POINT_ID };

		return db.update(StoryMetadata.TABLE_SAVE_POINT, values, where, whereArgs);
	}
}
