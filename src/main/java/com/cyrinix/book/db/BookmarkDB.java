/*
 * Stores bookmarks in one SQLite table through SQLiteOpenHelper, one row per title with optional
 * content, chapter and index. insert, delete, getCount and loadAll each open the database on every
 * call. setBookId builds a title filter that setInt and setString then pass through setValue to
 * update the matching rows. The public BOOKMARK_* constants also serve as indexes into the
 * column-name array, so callers name a column by its constant.
 */
package com.cyrinix.book.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BookmarkDB extends SQLiteOpenHelper{	
	/**
	 * Each constant is a position in __columns. setInt and setString index that array directly, so
	 * a value outside 0 to 3 throws ArrayIndexOutOfBoundsException before setValue's try block
	 * runs.
	 */
	public static final int BOOKMARK_TITLE     	= 0;
	public static final int BOOKMARK_CONTENT    = 1;
	public static final int BOOKMARK_CHAPTER    = 2;
	public static final int BOOKMARK_INDEX	    = 3;

	
	private static final String __dbName		 	= "Bookmark.db";
	private static final String __tableName			= "Bookmark";
	private static final int    __dbVersion			= 1;
	private String              __bookId            = "";
	
	private String[] __columns  
								= new String[] {"BOOKMARK_TITLE",
												"BOOKMARK_CONTENT",
												"BOOKMARK_CHAPTER",
												"BOOKMARK_INDEX",
												};
	
	/**
	 * Stays empty until setBookId runs, and SQLite's update treats an empty where clause as
	 * matching every row.
	 */
	private String   __selection= "";
	
	public BookmarkDB(Context context){
		super(context, __dbName, null, __dbVersion);
	}
	
	public  void onCreate(SQLiteDatabase dbBook){		
		String sql = "create table " + "BookMark" + "(";
		sql += __columns[BOOKMARK_TITLE] + "              varchar                        not null,";	
		sql += __columns[BOOKMARK_CONTENT] + "            varchar                        null,";
		sql += __columns[BOOKMARK_CHAPTER] + "            integer                        null,";
		sql += __columns[BOOKMARK_INDEX] + "              integer                        null,";

		// The title is the primary key, so a second insert with the same title makes
		// SQLiteDatabase.insert return -1, and insert reports false.
		sql += "constraint PK_BOOKCONFIG primary key(BOOKMARK_TITLE)";
		sql += ");";
		
		dbBook.execSQL(sql);
	}
	
	public void onOpen(SQLiteDatabase dbBook){
	    super.onOpen(dbBook);
	}
	
	public void onUpgrade(SQLiteDatabase dbBook, int dbOldVer, int dbNewVer){
		
	}
	
	/**
	 * Updates only the rows picked by __selection and returns true when at least one row changed.
	 * Any exception is printed and gives false.
	 */
	private boolean setValue(ContentValues values){
		boolean ret = false;
	
		try{
			SQLiteDatabase dbBook = getWritableDatabase();
			int iUpdate = dbBook.update(__tableName, values, __selection, null);
			dbBook.close();
			
			if(iUpdate > 0) ret = true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}
	public int getCount()
	{
		int iCount = 0;
		SQLiteDatabase dbBook = getReadableDatabase();
		String order=__columns[BOOKMARK_CHAPTER]+","+__columns[BOOKMARK_INDEX];
		// The sort order has no effect on the result; every row is read only so the cursor can
		// count it.
		Cursor   cursor = dbBook.query(__tableName, __columns, null, null, null, null, order);
			iCount = cursor.getCount();
			cursor.close();		
			dbBook.close();
		return iCount;
	}
	public boolean delete(int chapter, int position)
	{
		boolean result = true;
		try
		{
			SQLiteDatabase lDB = getWritableDatabase();
			// delete returns the number of rows removed, which is never negative, so deleting
			// nothing still yields true. Only an exception gives false.
			long iResult = lDB.delete(__tableName, "BOOKMARK_CHAPTER = ? and BOOKMARK_INDEX=?", new String[]{String.valueOf(chapter), String.valueOf(position)});
			lDB.close();
			if(iResult <= -1)
			{
				result = false;
			}
		}
		catch(Exception ex)
		{
			result = false;
			
		}
		return result;
	}
	public String getBookId(){
		return __bookId;
	}
	public boolean insert(String title, String content, int chapter, int position)
	{
		boolean result=true;
		try
		{
			ContentValues value =new ContentValues();
			value.put(__columns[BOOKMARK_TITLE], title);
			value.put(__columns[BOOKMARK_CONTENT], content);
			value.put(__columns[BOOKMARK_CHAPTER], chapter);
			value.put(__columns[BOOKMARK_INDEX], position);
			SQLiteDatabase dbBook = getWritableDatabase();
			long iInsert = dbBook.insert(__tableName, null, value);
			Log.i(null,"insertDB");
			dbBook.close();
			if(iInsert <= -1)
			{
				result=false;
			}
		}
		catch(Exception e)
		{
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Returns the rows ordered by chapter, then index, or null when the table is empty. A returned
	 * cursor stays open together with its database, and the caller must close it.
	 */
	public Cursor loadAll(){
		Cursor cursor=null;
		SQLiteDatabase dbBook = this.getReadableDatabase();
		String order=__columns[BOOKMARK_CHAPTER]+","+__columns[BOOKMARK_INDEX];
		cursor = dbBook.query(__tableName, __columns,null, null, null, null, order);
		if(cursor.getCount() == 0) {
			cursor.close();
			dbBook.close();
			return  null;
		}else
		{
			return cursor;
		}
	}
	public void setBookId(String bookId){
		__bookId     = bookId;
		// quotes are doubled so the id stays a single SQL string literal
		__selection = __columns[BOOKMARK_TITLE] + " = '" + String.valueOf(__bookId).replace("'", "''") + "'";
	}
	
	public boolean setInt(int index, int value){
		ContentValues params = new ContentValues();
		
		params.put(__columns[index], value);
		
		return setValue(params);
	}
	
	public boolean setString(int index, String value){
		ContentValues params = new ContentValues();
		
		params.put(__columns[index], value);
		
		return setValue(params);
	}
}
