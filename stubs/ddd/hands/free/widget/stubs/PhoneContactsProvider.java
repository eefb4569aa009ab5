/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts) under Robolectric,
 * which has none. It keeps contacts and their numbers in its own SQLite tables, filled through
 * ContentResolver.insert on Contacts.CONTENT_URI and Phone.CONTENT_URI, and answers the app's
 * queries (contacts, one contact, phone numbers, phone lookup) by running their own projection,
 * selection, arguments and sort order on those tables.
 */
package ddd.hands.free.widget.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

public class PhoneContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACT = 2;
    private static final int PHONES = 3;
    private static final int PHONE_LOOKUP = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contact_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " display_name TEXT, in_visible_group INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE phone_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " contact_id INTEGER, data1 TEXT, normalized_number TEXT, data2 INTEGER,"
                        + " is_super_primary INTEGER DEFAULT 0)");
                db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, in_visible_group,"
                        + " CAST(EXISTS (SELECT 1 FROM phone_rows WHERE contact_id = contact_rows._id)"
                        + " AS INTEGER) AS has_phone_number FROM contact_rows");
                db.execSQL("CREATE VIEW phones AS SELECT phone_rows._id AS _id, contact_id, data1,"
                        + " normalized_number, data2, is_super_primary, display_name"
                        + " FROM phone_rows JOIN contact_rows ON contact_rows._id = contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACT:
                // The caller's selection and arguments are dropped here and only the id from the
                // URI is used, whereas the real contacts provider applies both.
                return db.query("contacts", projection, "_id = ?",
                        new String[] {uri.getLastPathSegment()}, null, null, sortOrder);
            case PHONES:
                return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONE_LOOKUP:
                // A lookup matches only an exact number after separators are stripped, whereas the
                // real provider matches numbers loosely, for example "+1 555 0100" against
                // "5550100".
                return db.query("phones", projection, "normalized_number = ?",
                        new String[] {PhoneNumberUtils.stripSeparators(uri.getLastPathSegment())},
                        null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return ContentUris.withAppendedId(uri, db.insertOrThrow("contact_rows", null, values));
            case PHONES:
                ContentValues row = new ContentValues(values);
                row.put("normalized_number", PhoneNumberUtils.stripSeparators(values.getAsString(Phone.NUMBER)));
                return ContentUris.withAppendedId(uri, db.insertOrThrow("phone_rows", null, row));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Returns null, whereas the real provider returns the MIME type of each URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
