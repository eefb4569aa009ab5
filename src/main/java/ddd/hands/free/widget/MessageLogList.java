/*
 * Wraps one MessageLogDBAdapter in a process-wide singleton, so every caller shares one open
 * database handle. The first GetInstance call builds the instance and opens the database. The
 * other public methods are synchronized on that instance and delegate to the adapter, with Add
 * keeping each direction to LOG_CAPACITY rows.
 */
package ddd.hands.free.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public class MessageLogList
{
	MessageLogDBAdapter msgLogDBAdapter = null;
	
	int LOG_CAPACITY = 5;
	
	private static MessageLogList mInstance = null;
	private static final String LOG_TAG = MessageLogList.class.getSimpleName();
	
	private MessageLogList(Context context) 
	{ 
		InitDb(context);
	}
	
	/**
	 * Creates a new adapter and opens it, replacing whatever adapter the field held before.
	 */
	public void InitDb(Context context)
	{
		msgLogDBAdapter = new MessageLogDBAdapter(context);
		msgLogDBAdapter.Open();
	}
	
	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static synchronized MessageLogList GetInstance(Context context)
	{
		if (mInstance == null)
		{
			mInstance = new MessageLogList(context);
		}
		return mInstance;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException("Clone is not allowed");
	}
	
	// Add the latest to the list
	public synchronized long Add(MessageStore.MSG_TYPE _MsgType, String _Address1, String _Address2, 
									String _Address3, String _Message, long _Time, 
									MessageStore.DIRECTION _Direction, long _Extra)
	{
		MessageStore msgStore = new MessageStore(_MsgType, _Address1, _Address2, _Address3, _Message,
													_Time, _Direction, _Extra);
		
		Cursor msgLogCursor = msgLogDBAdapter.getAllMessages(_Direction);
		int count = msgLogCursor.getCount();
		
		// This is the same trimming as MessageLogDBAdapter.Add, but it uses this class's own
		// LOG_CAPACITY: one row with the oldest timestamp is removed per call.
		if (count >= LOG_CAPACITY)
		{
			if (msgLogCursor.moveToFirst())
				msgLogDBAdapter.Remove(msgLogCursor.getInt(MessageLogDBAdapter.COLUMN_ID));
		}
		msgLogCursor.close();
		
		long InsertId = msgLogDBAdapter.Insert(msgStore);
		Log.i(LOG_TAG, "Insert Id  = " + InsertId);
		return InsertId;
	}
	
	// Remove the log entry with this row id
	public synchronized void Remove(int rowIndex)
	{
		msgLogDBAdapter.Remove(rowIndex);
	}
	
	// Get all log elements of a particular type
	public synchronized Cursor Get(MessageStore.DIRECTION mType)
	{
		return msgLogDBAdapter.getAllMessages(mType);
	}
	
	public synchronized int Count(MessageStore.DIRECTION mType)
	{
		int MessageCount = -1;
		
		Cursor msgLogCursor = msgLogDBAdapter.getAllMessages(mType);
		// An empty direction yields -1, not 0.
		if (msgLogCursor.moveToFirst())
		{
			Log.i(LOG_TAG, "Sent Message Q Count : " + msgLogCursor.getCount());
			MessageCount = msgLogCursor.getCount();
		}
		msgLogCursor.close();
		
		return MessageCount;
	}
	
	// Clear the LogList, opposite of adding
	public synchronized void Clear(MessageStore.DIRECTION mType)
	{
		Cursor msgLogCursor = msgLogDBAdapter.getAllMessages(mType);
		Log.i(LOG_TAG, "Sent Message Q Count : " + msgLogCursor.getCount());
		
		if (msgLogCursor.moveToFirst())
		{
			do
			{
				msgLogDBAdapter.Remove(msgLogCursor.getInt(MessageLogDBAdapter.COLUMN_ID));
			} while (msgLogCursor.moveToNext());
		}
		msgLogCursor.close();
	}
	
	// Cleanup
	public synchronized void Close()
	{
		// Closes the shared database while the singleton stays in place, so InitDb must run before
		// the instance is used again.
		msgLogDBAdapter.Close();
	}
}
