/*
 * Keeps a message log per direction in an SQLite table and reads it back. A private
 * SQLiteOpenHelper creates the table, and drops and rebuilds it when the schema version changes.
 * The adapter opens the database once through that helper, and every later call uses the shared
 * mSqlDB handle, so Open must run before any other method. Add keeps each direction at
 * LOG_CAPACITY rows by deleting the oldest row before Insert writes the new one. The query methods
 * return cursors or rebuild MessageStore objects from rows.
 */
package ddd.hands.free.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MessageLogDBAdapter
{
	/**
	 * Positions of the columns in the projection array used by getAllMessages, setCursorToMessage
	 * and getMessage; they must follow that array's order.
	 */
	public static final int COLUMN_ID			= 0;
	public static final int COLUMN_MSG_TYPE		= 1;
	public static final int COLUMN_ADDRESS1		= 2;
	public static final int COLUMN_ADDRESS2		= 3;
	public static final int COLUMN_ADDRESS3		= 4;
	public static final int COLUMN_MESSAGE		= 5;
	public static final int COLUMN_TIMESTAMP	= 6;
	public static final int COLUMN_TYPE			= 7;
	public static final int COLUMN_EXTRA		= 8;
	
	public static final String KEY_ID			= "_id";
	public static final String KEY_MSG_TYPE		= "msgtype";
	public static final String KEY_ADDRESS1		= "address1";
	public static final String KEY_ADDRESS2		= "address2";
	public static final String KEY_ADDRESS3		= "address3";
	public static final String KEY_MESSAGE		= "message";
	public static final String KEY_TIMESTAMP	= "timestamp";
	public static final String KEY_TYPE			= "type";
	public static final String KEY_EXTRA		= "extra";
	
	private static final String DATABASE_TABLE = "MsgLogs";
	private static final int DATABASE_VERSION = 1;
	
	private MessageLogDBHelper dbHelper;
	private SQLiteDatabase mSqlDB;
		
	private static final String DATABASE_NAME = "MsgLogDB.db";
	private static String LOG_TAG = MessageLogDBAdapter.class.getSimpleName();
	
	/**
	 * The most rows Add keeps per direction; with 5, a sixth Add for the same direction first
	 * deletes the oldest row.
	 */
	int LOG_CAPACITY = 5;
	
	private static class MessageLogDBHelper extends SQLiteOpenHelper
	{
		/**
		 * The msgtype and type columns hold enum ordinals; address1 is the only column that
		 * rejects null.
		 */
		private static final String DATABASE_CREATE = 
			"CREATE TABLE " + DATABASE_TABLE + " ( " +
			KEY_ID +			" INTEGER PRIMARY KEY AUTOINCREMENT, " +
			KEY_MSG_TYPE +		" LONG, " +
			KEY_ADDRESS1 +		" TEXT NOT NULL, " +
			KEY_ADDRESS2 +		" TEXT, " +
			KEY_ADDRESS3 +		" TEXT, " +
			KEY_MESSAGE +		" TEXT, " +
			KEY_TIMESTAMP +		" LONG, " +
			KEY_TYPE +			" LONG, " +
			KEY_EXTRA +			" LONG" + ");";
		
		public MessageLogDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(DATABASE_CREATE);
		}

		/**
		 * Runs when DATABASE_VERSION is higher than the stored version; every logged row is lost
		 * because the table is dropped and rebuilt.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion 
						 + ",which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
	
	public MessageLogDBAdapter(Context context)
	{
		dbHelper = new MessageLogDBHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public void Close()
	{
		mSqlDB.close();
	}
	
	/**
	 * When the writable open throws, this falls back to getReadableDatabase, so the handle may not
	 * accept writes; an exception from that second call reaches the caller.
	 */
	public void Open() throws SQLiteException
	{
		try
		{
			mSqlDB = dbHelper.getWritableDatabase();
		}
		catch(SQLiteException ex)
		{
			mSqlDB = dbHelper.getReadableDatabase();
		}
	}
	
	public long Insert(MessageStore msgStore)
	{
		ContentValues newMsgStore = new ContentValues();
		// Enums are stored as ordinals and mapped back with values()[n] in getMessage, so
		// reordering MSG_TYPE or DIRECTION constants changes the meaning of stored rows.
		newMsgStore.put(KEY_MSG_TYPE, msgStore.MsgType.ordinal());
		newMsgStore.put(KEY_ADDRESS1, msgStore.Address1);
		newMsgStore.put(KEY_ADDRESS2, msgStore.Address2);
		newMsgStore.put(KEY_ADDRESS3, msgStore.Address3);
		newMsgStore.put(KEY_MESSAGE, msgStore.Message);
		newMsgStore.put(KEY_TIMESTAMP, msgStore.Time);
		newMsgStore.put(KEY_TYPE, msgStore.Direction.ordinal());
		newMsgStore.put(KEY_EXTRA, msgStore.Extra);
		return mSqlDB.insert(DATABASE_TABLE, null, newMsgStore);
	}
	
	// Add the latest to the list
	public synchronized long Add(MessageStore.MSG_TYPE _MsgType, String _Address1, String _Address2, 
									String _Address3, String _Message, long _Time, 
									MessageStore.DIRECTION _Direction, long _Extra)
	{
		MessageStore msgStore = new MessageStore(_MsgType, _Address1, _Address2, _Address3, _Message,
													_Time, _Direction, _Extra);
		// once LOG_CAPACITY is reached, drop the oldest entry
		Cursor msgLogCursor = getAllMessages(_Direction);
		if (msgLogCursor != null)
		{
			int count = msgLogCursor.getCount();
			
			if (count >= LOG_CAPACITY)
			{
				// The rows come sorted by ascending timestamp, so the first row is the oldest.
				// Each call removes only one row: with 5 rows, one is deleted and the insert
				// brings the count back to 5, but a direction already holding 7 stays at 7.
				if (msgLogCursor.moveToFirst())
					Remove(msgLogCursor.getInt(COLUMN_ID));
			}
			msgLogCursor.close();
		}
		
		long InsertId = Insert(msgStore);
		Log.i(LOG_TAG, "Insert Id  = " + InsertId);
		return InsertId;
	}
	
	public boolean Remove(long rowIndex)
	{
		// Matches on the primary key, so at most one row is deleted; true means that row existed.
		return mSqlDB.delete(DATABASE_TABLE, KEY_ID + " = " + rowIndex, null) > 0;
	}
	
	public synchronized int Count(MessageStore.DIRECTION mType)
	{
		int MessageCount = -1; //-1 if there are no messages
		
		Cursor msgLogCursor = getAllMessages(mType);
		// An empty result makes moveToFirst return false, so the -1 stays; otherwise the full
		// count is returned, so 3 Received rows give 3.
		if (msgLogCursor.moveToFirst())
		{
			MessageCount = msgLogCursor.getCount();
			msgLogCursor.close();
			Log.i(LOG_TAG, "Sent Message Q Count : " + MessageCount);
		}
		else
			msgLogCursor.close();
		
		return MessageCount;
	}
	
	// Clear the LogList, opposite of adding
	public synchronized void Clear(MessageStore.DIRECTION mType)
	{
		Cursor msgLogCursor = getAllMessages(mType);
		Log.i(LOG_TAG, "Message Q Count : " + msgLogCursor.getCount());
		
		if (msgLogCursor.moveToFirst())
		{
			// Each row of this direction is deleted by its _id, one statement per row; rows of
			// other directions are untouched.
			do
			{
				Remove(msgLogCursor.getInt(COLUMN_ID));
			} while (msgLogCursor.moveToNext());
		}
		msgLogCursor.close();
	}
	
	// Get all log elements of a particular type
	public synchronized Cursor Get(MessageStore.DIRECTION mType)
	{
		// The caller owns the returned cursor and must close it.
		return getAllMessages(mType);
	}
	
	public Cursor getAllMessages(MessageStore.DIRECTION direction)
	{
		// Filters on the DIRECTION ordinal and orders by timestamp, ascending by SQLite default,
		// which Add relies on to find the oldest row.
		return mSqlDB.query(DATABASE_TABLE, new String[] {KEY_ID, KEY_MSG_TYPE, KEY_ADDRESS1, KEY_ADDRESS2, 
														KEY_ADDRESS3, KEY_MESSAGE, KEY_TIMESTAMP, KEY_TYPE, KEY_EXTRA},
														KEY_TYPE + " = " + direction.ordinal(),
														null, null, null, KEY_TIMESTAMP);
	}
	
	/**
	 * Updates one column of the row with this _id and returns the number of rows changed, 0 when
	 * no row has that id.
	 */
	public int setRecord(long rowIndex, String fieldName, String Value)
	{
		ContentValues updateMsgStore = new ContentValues();
		updateMsgStore.put(fieldName, Value);
		return mSqlDB.update(DATABASE_TABLE, updateMsgStore, KEY_ID + " = " + rowIndex, null);
	}
	
	public int setRecord(long rowIndex, String fieldName, long Value)
	{
		ContentValues updateMsgStore = new ContentValues();
		updateMsgStore.put(fieldName, Value);
		return mSqlDB.update(DATABASE_TABLE, updateMsgStore, KEY_ID + " = " + rowIndex, null);
	}
	
	/**
	 * Returns a cursor already on the matching row, which the caller must close; when nothing
	 * matches, the cursor is closed here and SQLException is thrown.
	 */
	public Cursor setCursorToMessage(long rowIndex) throws SQLException
	{
		Cursor result = mSqlDB.query(true, DATABASE_TABLE, new String[] {KEY_ID, KEY_MSG_TYPE, KEY_ADDRESS1, KEY_ADDRESS2,
																				KEY_ADDRESS3, KEY_MESSAGE, KEY_TIMESTAMP, 
																				KEY_TYPE, KEY_EXTRA},
																	KEY_ID + " = " + rowIndex,
																	null, null, null, null, null);
		if (result.getCount() == 0 || !result.moveToFirst()) {
			result.close();
			throw new SQLException("No message found for row = " + rowIndex);
		}
		return result;
	}
	
	public MessageStore getMessage(long rowIndex) throws SQLException
	{
		Cursor result = mSqlDB.query(true, DATABASE_TABLE, new String[] {KEY_ID, KEY_MSG_TYPE, KEY_ADDRESS1, KEY_ADDRESS2,
																				KEY_ADDRESS3, KEY_MESSAGE, KEY_TIMESTAMP, 
																				KEY_TYPE, KEY_EXTRA},
																	KEY_ID + " = " + rowIndex,
																	null, null, null, null, null);
		if (result.getCount() == 0 || !result.moveToFirst()) {
			result.close();
			throw new SQLException("No message found for row = " + rowIndex);
		}
		
		// Stored ordinals are turned back into enum constants before the cursor is closed.
		MessageStore mMsgLog = new MessageStore(MessageStore.MSG_TYPE.values()[(int)result.getLong(COLUMN_MSG_TYPE)],
					 result.getString(COLUMN_ADDRESS1), result.getString(COLUMN_ADDRESS2), 
					 result.getString(COLUMN_ADDRESS3), result.getString(COLUMN_MESSAGE), 
					 result.getLong(COLUMN_TIMESTAMP), MessageStore.DIRECTION.values()[(int)result.getLong(COLUMN_TYPE)], 
					 result.getLong(COLUMN_EXTRA));
		result.close();
		
		return mMsgLog;
	}
}
