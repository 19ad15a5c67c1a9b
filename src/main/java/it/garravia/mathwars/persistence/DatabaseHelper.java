/*
 * Opens the story database with the name and version from StoryMetadata and creates its save_point
 * table.
 */
package it.garravia.mathwars.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * The main persistence sub-system
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, StoryMetadata.DB_NAME, null, StoryMetadata.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Called only when the database is first created, so the table is made just once.
		db.execSQL(StoryMetadata.SQL_CREATE_SAVE_POINT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		switch (newVersion) {
		case 1:
			break;
		}
		
		//TODO migrazioni da una versione all'altra
	}
}
