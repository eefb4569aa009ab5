/*
 * Draws each MessageStore entry as a log row: a received or sent icon, the contact's name or else
 * the raw address, the text, and a time or date. The adapter keeps the same list it passes to
 * ArrayAdapter, so Remove changes the data being displayed.
 */
package ddd.hands.free.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MessageListAdapter extends ArrayAdapter<MessageStore> {

	private static String LOG_TAG = MessageListAdapter.class.getSimpleName();
	
	private ArrayList<MessageStore> mList;
	private Context mContext;
	
	public MessageListAdapter(Context context, int textViewResourceId, ArrayList<MessageStore> list) {
		super(context, textViewResourceId, list);
		
		mList = list;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Reuses the recycled row when the list view offers one.
		View mView = convertView;
		try{
			if(mView == null){
				LayoutInflater mLayout = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		mView = mLayout.inflate(R.layout.message_log_row, null);
			}
			
			ImageView imgMsgLogType = (ImageView)mView.findViewById(R.id.img_msg_log_type);
			if(mList.get(position).Direction == MessageStore.DIRECTION.Received){
				imgMsgLogType.setImageResource(R.drawable.img_received);
			}
			else if(mList.get(position).Direction == MessageStore.DIRECTION.Sent){
				imgMsgLogType.setImageResource(R.drawable.img_sent);
			}
			else if(mList.get(position).Direction == MessageStore.DIRECTION.Saved){
				// Saved entries carry their original direction as an ordinal in Extra, so they
				// also show the received or sent icon. Any other Extra leaves the icon as inflated
				// or recycled.
				if(mList.get(position).Extra == MessageStore.DIRECTION.Received.ordinal()){
					imgMsgLogType.setImageResource(R.drawable.img_received);
				}
				else if(mList.get(position).Extra == MessageStore.DIRECTION.Sent.ordinal()){
					imgMsgLogType.setImageResource(R.drawable.img_sent);
				}
			}
			
			ContactUtils mContactUtils = ContactUtils.GetInstance();
        	// A contacts query runs for every row drawn; the address stays visible when no name is
        	// found.
        	String mName = mContactUtils.QueryContactInfoByNumber(mContext, mList.get(position).Address1);
        	TextView lblContact = (TextView)mView.findViewById(R.id.lbl_contact_name);
        	lblContact.setText(mList.get(position).Address1);
        	if((mName != null) && (mName.length() != 0)){
        		lblContact.setText(mName);
        	}
			
			TextView lblMessage = (TextView)mView.findViewById(R.id.lbl_log_msg);
			lblMessage.setText(mList.get(position).Message);
			
			TextView lblTime = (TextView)mView.findViewById(R.id.lbl_log_time);
			
			// Check if it is the same day, if not, display the date
			long time = mList.get(position).Time;
	        // Both days are formatted as yyyyMMdd and compared as numbers. A message from any
	        // earlier calendar day shows 'dd MMM', and one from today or a later day shows an
	        // 'h:mmaa' clock time.
	        String today = (String) DateFormat.format("yyyyMMdd", System.currentTimeMillis());
	        String msgDay = (String) DateFormat.format("yyyyMMdd", time);
	        
	        Log.i(LOG_TAG, "Today = " + today + " msgDay = " + msgDay);
	        
	        if ((Long.parseLong(today)) > (Long.parseLong(msgDay))) 
	            lblTime.setText(DateFormat.format("dd MMM", mList.get(position).Time));
	        else
	        	lblTime.setText(DateFormat.format("h:mmaa", mList.get(position).Time));
	        
		} catch (Exception e) {
			// Any failure while filling the row is logged, and the partly filled row is still
			// returned.
			Log.i(LOG_TAG, "Row " + position + " : " + e);
		}
		
		return mView;
	}
	
	public boolean Remove(int Index){
		
		// Out-of-range indexes are ignored, and no change notification is sent here.
		if((mList.size() > 0) && (Index >= 0) && (Index < mList.size())){
			mList.remove(Index);
		}
		
		return true;
	}

}
