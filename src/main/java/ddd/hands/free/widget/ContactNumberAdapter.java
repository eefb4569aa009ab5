/*
 * Draws one row for each phone number of a contact, read from a cursor: the number, plus an icon
 * and a label chosen from the phone type. The column indexes it reads follow the projection built
 * by ContactUtils.SearchNumberInContacts. Each row is drawn by moving the shared cursor to the
 * requested position.
 */
package ddd.hands.free.widget;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class ContactNumberAdapter extends SimpleCursorAdapter {
	
	static final String LOG_TAG = ContactNumberAdapter.class.getSimpleName();
	
	/**
	 * Indexes into the cursor row that match the _ID, NUMBER, TYPE order of the projection in
	 * SearchNumberInContacts, so changing that projection means changing these.
	 */
	static final int COLUMN_PHONE_ID = 0;
	static final int COLUMN_PHONE_NUMBER = 1;
	static final int COLUMN_PHONE_TYPE = 2;
	
	/**
	 * The activity supplies the layout inflater and string lookups; mCursor is the same cursor
	 * handed to the superclass, and getView reads from it directly.
	 */
	Activity mContext = null;
	Cursor mCursor = null;
	
	ContactNumberAdapter(Activity context, int layout, Cursor c, String[] from, int[] to) {
    	
		super( context, R.layout.contact_num_row, c, from, to);
		this.mContext = context;
		this.mCursor = c;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated on every call; convertView is not reused.
		View mRow = mContext.getLayoutInflater().inflate(R.layout.contact_num_row, null);
	    // The cursor must be moved before any column is read, and it is left at this position for
	    // any later reader.
	    mCursor.moveToPosition(position);
	    
	    Log.i(LOG_TAG, "Position = " + position + " , Type = " + mCursor.getInt(COLUMN_PHONE_TYPE) + ", Number = " + mCursor.getString(COLUMN_PHONE_NUMBER));
	    
	    TextView mContactNumber = (TextView)mRow.findViewById(R.id.lbl_contact_number);
	    mContactNumber.setText(mCursor.getString(COLUMN_PHONE_NUMBER));
	    
        ImageView mPhoneType    = (ImageView)mRow.findViewById(R.id.img_contact_type);
        TextView mNumberType    = (TextView)mRow.findViewById(R.id.lbl_contact_type);
        
        // Maps the Phone type constant to an icon and a label. The three fax types share the fax
        // icon, and work pager uses the mobile icon. Any other value, including a custom type,
        // falls through to the generic icon with the unknown label.
        switch (mCursor.getInt(COLUMN_PHONE_TYPE)) {
            case Phone.TYPE_HOME:
                mPhoneType.setImageResource(R.drawable.type_home);
                mNumberType.setText(mContext.getString(R.string.str_home));
                break;

            case Phone.TYPE_MOBILE:
                mPhoneType.setImageResource(R.drawable.type_mobile);
                mNumberType.setText(mContext.getString(R.string.str_mobile));
                break;

            case Phone.TYPE_WORK:
                mPhoneType.setImageResource(R.drawable.type_work);
                mNumberType.setText(mContext.getString(R.string.str_work));
                break;

            case Phone.TYPE_FAX_WORK:
                mPhoneType.setImageResource(R.drawable.type_fax);
                mNumberType.setText(mContext.getString(R.string.str_work_fax));
                break;

            case Phone.TYPE_FAX_HOME:
                mPhoneType.setImageResource(R.drawable.type_fax);
                mNumberType.setText(mContext.getString(R.string.str_home_fax));
                break;

            case Phone.TYPE_PAGER:
                mPhoneType.setImageResource(R.drawable.type_pager);
                mNumberType.setText(mContext.getString(R.string.str_pager));
                break;

            case Phone.TYPE_COMPANY_MAIN:
                mPhoneType.setImageResource(R.drawable.type_work);
                mNumberType.setText(mContext.getString(R.string.str_company_main));
                break;

            case Phone.TYPE_OTHER_FAX:
                mPhoneType.setImageResource(R.drawable.type_fax);
                mNumberType.setText(mContext.getString(R.string.str_other_fax));
                break;

            case Phone.TYPE_WORK_MOBILE:
                mPhoneType.setImageResource(R.drawable.type_mobile);
                mNumberType.setText(mContext.getString(R.string.str_work_mobile));
                break;

            case Phone.TYPE_WORK_PAGER:
                mPhoneType.setImageResource(R.drawable.type_mobile);
                mNumberType.setText(mContext.getString(R.string.str_work_pager));
                break;

            default:
                mPhoneType.setImageResource(R.drawable.type_generic);
                mNumberType.setText(mContext.getString(R.string.str_unknown));
        }
        
        return mRow;
	}
}
