/*
 * Helpers that look up and format contacts through the Contacts content provider, reached through
 * a lazily created singleton that holds no state. A lookup by phone number returns a plain cursor
 * that the caller must close, which QueryContactInfoByNumber does. The name and contact-id
 * searches return cursors registered with the calling activity. Formatting wraps PhoneNumberUtils
 * and reformats only addresses it accepts as SMS addresses.
 */
package ddd.hands.free.widget;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

public class ContactUtils{
	private static final String LOG_TAG = ContactUtils.class.getSimpleName();
    private static ContactUtils mInstance = null;
	
    private ContactUtils(){
        
    }
    
    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized ContactUtils GetInstance(){
        if (mInstance == null){
            mInstance = new ContactUtils();
        }
        return mInstance;
    }

    /**
     * Throwing here keeps the singleton from being duplicated through clone.
     */
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Clone is not allowed");
    }
    
    /**
     * Returns the display name of the first matching contact, or null when the provider gives no
     * cursor or no rows. Column 0 is DISPLAY_NAME, the only column SearchContactByNumber projects.
     * The finally block closes the cursor on every path, including a failing read.
     */
    public String QueryContactInfoByNumber(Context mContext, String mNumber) {
        // Query Contact Name and Null if not found
        Cursor mContactCursor = SearchContactByNumber(mContext, mNumber);
        
        String mName = null;
        try {
            if(mContactCursor != null){
                if(mContactCursor.moveToFirst()) {
                    mName = mContactCursor.getString(0);
                    Log.i(LOG_TAG, "QueryContactInfoByNumber : name=" + mName + ", number=" +mNumber);
                }
            }
        } finally {
            if (mContactCursor != null) {
                mContactCursor.close();
            }
        }
        return mName;
    }

    public String FormatNameAndNumber(String mName, String mNumber) {
        String mFormattedNumber = mNumber;
        if (PhoneNumberUtils.isWellFormedSmsAddress(mNumber)) {
            mFormattedNumber = PhoneNumberUtils.formatNumber(mNumber);
        }
        // The number alone is returned when the name is null or empty, or matches the unformatted
        // number exactly, so a name that only repeats the number never shows as 'number <number>'.
        // Otherwise the result is 'name <formatted number>'.
        return !TextUtils.isEmpty(mName) && !mName.equals(mNumber) ? mName + " <" + mFormattedNumber + ">" : mFormattedNumber;
    }

    public String FormatNumber(String mNumber) {
        String mFormattedNumber = mNumber;
        // Addresses that fail the well-formed check are returned exactly as given.
        if (PhoneNumberUtils.isWellFormedSmsAddress(mNumber)) {
            mFormattedNumber = PhoneNumberUtils.formatNumber(mNumber);
        }
        return mFormattedNumber;
    }

    public Cursor SearchContactByNumber(Context mContext, String mNumber) {

        // The number is URI-encoded before it is appended as a path segment of the PhoneLookup
        // filter URI, so characters such as '+' or '#' survive.
        Uri ContactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mNumber));
        String[] ColumnsQuery = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME};
        String Query = null;
        String[] QueryArguments = null;
        // Rows with is_super_primary set sort first, and QueryContactInfoByNumber reads the first
        // row.
        String SortOrder = "is_super_primary DESC";
        
        Cursor mContactCursor = mContext.getContentResolver().query(ContactUri, ColumnsQuery, Query, QueryArguments, SortOrder);
        
        Log.i(LOG_TAG, "mContactCursor = " + mContactCursor);
        if( mContactCursor != null){
            Log.i(LOG_TAG, "ColumnCount=" + mContactCursor.getColumnCount());
            
            for(int i=0; i<mContactCursor.getColumnCount(); i++){
                Log.i(LOG_TAG, "ColumnName[" + i + "]" + mContactCursor.getColumnName(i));
            }
            Log.i(LOG_TAG, "ResultCount = " + mContactCursor.getCount() + " :Initial Position = " + mContactCursor.getPosition());
        }
        // This cursor is not managed; the caller owns it and must close it.
        return mContactCursor;
    }
    
    /**
     * Finds visible contacts that have a phone number and whose display name contains mName
     * anywhere. The name is bound through the ? argument rather than spliced into the text.
     * Results are sorted by name with localized collation.
     */
    public Cursor SearchNameInContacts(Activity mActivity, String mName){
        
        Uri ContactUri = Contacts.CONTENT_URI; 
        String[] ColumnsQuery = new String[] { 
                Contacts._ID, Contacts.DISPLAY_NAME };
        
        String NameSearchQuery = Contacts.IN_VISIBLE_GROUP + " = '1'";
        NameSearchQuery += "AND display_name LIKE ?";
        NameSearchQuery += "AND has_phone_number = '1'";
        String[] QueryArguments = new String[] { "%" + mName + "%" };
        String SortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        
        @SuppressWarnings("deprecation")
        Cursor mContactCursor = mActivity.managedQuery(ContactUri, ColumnsQuery, NameSearchQuery, QueryArguments, SortOrder);
        Log.i(LOG_TAG, "mContactCursor = " + mContactCursor);
        if( mContactCursor != null){
            Log.i(LOG_TAG, "ColumnCount=" + mContactCursor.getColumnCount());
            
            for(int i=0; i<mContactCursor.getColumnCount(); i++){
                Log.i(LOG_TAG, "ColumnName[" + i + "]" + mContactCursor.getColumnName(i));
            }
            Log.i(LOG_TAG, "ResultCount = " + mContactCursor.getCount() + " :Initial Position = " + mContactCursor.getPosition());
        }
        
        // Hands the cursor's lifecycle to the activity, which deactivates and requeries it along
        // with its own state, so callers should not close it themselves.
        mActivity.startManagingCursor(mContactCursor);
        return mContactCursor;
    }
    
    /**
     * Returns one contact's phone rows as _ID, NUMBER, TYPE, the column order ContactNumberAdapter
     * reads by index.
     */
    public Cursor SearchNumberInContacts(Activity mActivity, String Id){
        Uri ContactUri = Phone.CONTENT_URI;
        
        String[] ColumnsQuery = new String[] { Phone._ID, Phone.NUMBER, Phone.TYPE };
        String NumberSearchQuery = Phone.CONTACT_ID + "=" + Id;
        String[] QueryArguments = null;
        String SortOrder = Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        
        @SuppressWarnings("deprecation")
        Cursor mContactCursor = mActivity.managedQuery(ContactUri, ColumnsQuery, NumberSearchQuery, QueryArguments, SortOrder);
        Log.i(LOG_TAG, "mContactCursor = " + mContactCursor);
        
        if( mContactCursor != null){
            Log.i(LOG_TAG, "ColumnCount=" + mContactCursor.getColumnCount());
            
            for(int i=0; i<mContactCursor.getColumnCount(); i++){
                Log.i(LOG_TAG, "ColumnName[" + i + "]" + mContactCursor.getColumnName(i));
            }
            Log.i(LOG_TAG, "ResultCount = " + mContactCursor.getCount() + " :Initial Position = " + mContactCursor.getPosition());
        }
        
        mActivity.startManagingCursor(mContactCursor);
        return mContactCursor;
    }
}
