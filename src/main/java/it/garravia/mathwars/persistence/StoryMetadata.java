/*
 * Holds the database name, version, column names and SQL statements used for save-point
 * persistence.
 */
package it.garravia.mathwars.persistence;

/**
 * Metadata contants needed to define the
 * persistence sub-system
 * 
 */
public class StoryMetadata {

	public static final int VERSION = 1;
	public static final String DB_NAME = "story";
	
	public static final String TABLE_SAVE_POINT = "save_point";

	public static final String ID = "_id";
	public static final String SAVED_AT = "saved_at";
	public static final String DETAILS = "details";
	
	/*
	 * One-only save point identifier
	 */
	public static final String CURRENT_SAVE_POINT_ID = "-1";
	
	/**
	 * Because details is not null, a save point is cleared by storing an empty string. The DAO
	 * always writes _id CURRENT_SAVE_POINT_ID, so this primary key allows at most one row.
	 */
	public static final String SQL_CREATE_SAVE_POINT = "create table " + TABLE_SAVE_POINT + " (" + 
	ID + " integer primary key, " + 
	SAVED_AT + " integer not null, " + 
	DETAILS + " text not null " + 
	");";


	/**
	 * Has no order or limit; DBService simply reads the first row returned.
	 */
	public static final String SQL_GET_LAST_SAVE_POINT = "select * from " + TABLE_SAVE_POINT;
	public static final String SQL_DROP_SAVE_POINT = "drop table " + TABLE_SAVE_POINT;
}
