/*
 * Process-wide FIFO queue of incoming text messages behind a lazily created singleton, with each
 * method synchronized on that instance. Get removes the oldest message and remembers it, so
 * FetchCancel can put that one message back at the head.
 */
package ddd.hands.free.widget;

import android.util.Log;

import java.util.ArrayList;

public class MessageBox {

	private static final String LOG_TAG = MessageBox.class.getSimpleName();
    private static MessageBox mInstance = null;
	/**
	 * Holds only the result of the most recent Get; each Get overwrites it, so only the last fetch
	 * can be cancelled.
	 */
	private TextMessage mLastFetch;
	
    private MessageBox(){
		
        SmsBox = new ArrayList<TextMessage>();
	}
	
	public static synchronized MessageBox GetInstance(){
		if (mInstance == null){
			mInstance = new MessageBox();
		}
		return mInstance;
	}

	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone is not allowed");
	}
	
	public ArrayList<TextMessage> SmsBox;
	
	/**
	 * Appends at the tail; returns false only if the list is null.
	 */
	public synchronized boolean Add(String _Address, String _Message){
		boolean mResult = false;
		if(SmsBox != null){
			TextMessage mNewMsg = new TextMessage(_Address, _Message);
			SmsBox.add(mNewMsg);
			Log.i(LOG_TAG, "Message Added : " + mNewMsg.mAddress + " - " + mNewMsg.mMessage);
			mResult = true;
		}
		return mResult;
	}
	
	public synchronized TextMessage Get(){
		TextMessage mResult = null;
		// An empty queue leaves nothing for FetchCancel to put back
		mLastFetch = null;
		
		if((SmsBox != null) && (!SmsBox.isEmpty())){
			// Removing index 0 yields the oldest message first.
			mLastFetch = SmsBox.remove(0);
			Log.i(LOG_TAG, "Message Get : " + mLastFetch.mAddress + " - " + mLastFetch.mMessage);
			mResult = mLastFetch;
		}
		return mResult;
	}
	
	public synchronized void FetchCancel(){
		if (SmsBox != null && mLastFetch != null){
			// Reinserts at the head, so the cancelled message comes out next, ahead of anything
			// added since. It is put back once only.
			SmsBox.add(0, mLastFetch);
			mLastFetch = null;
			Log.i(LOG_TAG, "Last Fetch Restored");
		}
	}
	
	public synchronized int Count(){
		int nCount = 0;
		// Returns 0 for an empty list, otherwise its size.
		if(!SmsBox.isEmpty()){
			nCount = SmsBox.size();
		}
		Log.i(LOG_TAG, "Message Count : " + nCount);
		return nCount;
	}
	
	public synchronized void Clear(){
		if (SmsBox != null){
			SmsBox.clear();
			Log.i(LOG_TAG, "Message Box Cleared");
		}
	}
}
