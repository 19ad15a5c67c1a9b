/*
 * Checks that DBService keeps a single save point row. save only updates, so nothing is stored
 * until resetSavePoint inserts the row; after that both methods overwrite it. rows counts the rows
 * through StoryDAO.
 */
package it.garravia.mathwars.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBServiceTest {

	/**
	 * Opens the DAO, counts the rows of the cursor getLastSavePoint returns, then closes it.
	 */
	private static int rows() {
		StoryDAO dao = new StoryDAO(RuntimeEnvironment.getApplication());
		dao.open();
		int rows = dao.getLastSavePoint().getCount();
		dao.close();
		return rows;
	}

	@Test
	public void theOneSavePointIsInsertedByResetAndUpdatedAfter() {
		DBService db = new DBService(RuntimeEnvironment.getApplication());
		assertNull(db.getSavePoint());
		// A save before any reset is lost: getSavePoint is still null.
		db.save("lost");
		assertNull(db.getSavePoint());
		db.resetSavePoint("first");
		assertEquals("first", db.getSavePoint());
		db.resetSavePoint("");
		assertEquals("", db.getSavePoint());
		db.save("second");
		assertEquals("second", db.getSavePoint());
		// Two resets and a save still leave exactly one row.
		assertEquals(1, rows());
	}
}
