/*
 * Wraps StoryDAO so that each call opens a connection, reads or writes the save-point row, and
 * closes the connection again.
 */
package it.garravia.mathwars.persistence;

import android.content.Context;
import android.database.Cursor;

public class DBService {

	private StoryDAO dao;

	public DBService(Context context) {
		this.dao = new StoryDAO(context);
	}

	private void openConnection() {
		this.dao.open();
	}

	private void closeConnection() {
		this.dao.close();
	}

	public String getSavePoint() {

		openConnection();

		Cursor c = dao.getLastSavePoint();
		
		String details = null;
		
		if (c.getCount() > 0) {
			c.moveToFirst();
			// Index 2 is details, the third column after _id and saved_at.
			details = c.getString(2);
		}
		c.close();

		closeConnection();

		return details;
	}

	public void save(String details) {
		openConnection();

		dao.updateSavePoint(details);
		
		closeConnection();
	}
	
	/**
	 * Updates the existing row or inserts one. save only updates, so it relies on a row having
	 * been created here first.
	 */
	public void resetSavePoint(String details) {
		openConnection();
		
		Cursor c = dao.getLastSavePoint();

		if (null != c && c.moveToFirst()) {
			this.dao.updateSavePoint(details);
		} else {
			this.dao.insertSavePoint(details);
		}
		if (null != c) {
			c.close();
		}
		
		closeConnection();
	}
	
}
