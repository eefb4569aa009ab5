package ddd.hands.free.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.speech.RecognizerIntent;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a recipient either by speaking a name or through the system contact picker.
 * It resolves a phone number, stores name and number in ReceiverInformation, broadcasts
 * ACTION_WIDGET_CONTACT_SELECTED and then closes. Every path ends in finish().
 */
public class VoiceContactCapture extends Activity {

	// Constants used to refer the specific activity while the voice input is invoked
	private static final int VOICE_CONTACT_REQUEST_CODE = 1;
	/**
	 * The two request codes must stay distinct because onActivityResult uses them to tell a voice
	 * result from a picker result.
	 */
	private static final int MANUAL_CONTACT_REQUEST_CODE = 2;

	// Logging indicators
	private static String LOG_TAG = VoiceContactCapture.class.getSimpleName();

	// Display and input objects.
	Cursor mContactCursor = null;
	ListView mContactList = null;
	TextView mContactHeader = null;
	
	// Selected names and numbers.
	String mSelectedName = "";
	String mSelectedNumber = "";
		
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_list);
        
        // Must run after setContentView, because the list and header are looked up in that layout.
        // Later callbacks use both fields without null checks.
        InitializeScreen();
               
        // Setup the setting manager
		SharedPreferences mPrefWidgetSettings = getSharedPreferences(AppCommon.WIDGET_CONFIG_STORAGE, Context.MODE_PRIVATE);

		// Get the instance and retrieve the settings from registry
	    WidgetSettings mSettings = WidgetSettings.GetInstance();	    
	    // Setup must come before Read so the settings are loaded from the same private
	    // "WIDGET_CONFIG_STORAGE" file that VoiceSmsCapture uses.
	    mSettings.Setup(mPrefWidgetSettings);
	    mSettings.Read();

	    // Check whether manual input is selected or voice input
	    if (mSettings.mManualContact) {
			// Manually select the contact
	    	Log.i(LOG_TAG, "Manual Contact Search Selected");
	    	StartCapturingManualContact();
	    }
	    else {
		    // Check whether the voice recognition is available
			PackageManager pm = getPackageManager();
			// An empty list means no app handles speech recognition. Starting the intent anyway
			// would throw ActivityNotFoundException, so that case is caught here.
			List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

			// If no recognizer is available, notify and close
			if (activities.size() != 0) {
				StartCapturingVoiceContact();
			}
			else {
				// Display toast
				Toast.makeText(this, getString(R.string.str_error_no_speech_to_text), Toast.LENGTH_SHORT).show();
				finish();
			} 
		}
    }
    
    /**
     * Initialize the controls on the screen
     */
    void InitializeScreen() {
    	mContactList = (ListView) findViewById(R.id.lst_contact);
    	mContactHeader = (TextView) findViewById(R.id.lbl_contact_header);
    }

    /**
     * Start the voice contact capturing through intent.
     */
    private void StartCapturingVoiceContact() {

		Intent mIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

	    // Specify the model to be used for voice recognition.
	    mIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);

	    // Setup speech time out
	    mIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 2000);

	    // Specify the number of matches to be returned.
	    mIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
	    // With EXTRA_MAX_RESULTS at 1 the result list holds at most one phrase. If it were raised,
	    // the loop in onActivityResult would join alternatives with no separator, for example
	    // "john" and "jon" into "johnjon", and the name search would receive that.
	    mIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.str_speak_contact_name));

	    startActivityForResult(mIntent, VOICE_CONTACT_REQUEST_CODE);		
    }

    /**
     * Start the manual contact selection
     */
    private void StartCapturingManualContact() {

    	// Start manually search contact
		Intent mIntent = new Intent(Intent.ACTION_PICK);
		// The picker returns a contact URI in the result data. Its last path segment is later used
		// as the contact id.
		mIntent.setType("vnd.android.cursor.dir/contact");
		startActivityForResult(mIntent, MANUAL_CONTACT_REQUEST_CODE);
   
    }
    
    /**
     * Handle the result of the voice or manual contact selection
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	String mContactNameToSearch = "";
    	
    	switch (requestCode) {
			case VOICE_CONTACT_REQUEST_CODE:
				// Check the result code for ok
				if (resultCode == RESULT_OK) { 
					
					// Retrieve the extra contents, so that they can be typed as it will return array.
					ArrayList<String> ContactText = data.getStringArrayListExtra(  
	                        RecognizerIntent.EXTRA_RESULTS);
					
					// Concatenate and return the string.
					for(int i = 0;i < ContactText.size();i++)
					{
						mContactNameToSearch += ContactText.get(i);
					}
					
					QueryContactInfoByName(mContactNameToSearch);
				}
				else {
					// Recognition failed, notify and close.
					Toast.makeText(this, getString(R.string.str_error_contact_search), Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			case MANUAL_CONTACT_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					

					Uri result = data.getData();
					Log.i(LOG_TAG, "Got a result: " + result.toString());

					// get the contact id from the Uri
					String id = result.getLastPathSegment();

					// Query the data base with contact information.
					Cursor c = managedQuery(result, null, null, null, null);
					// If the URI yields no row, mSelectedName keeps its earlier value. An empty
					// name is replaced with str_unnamed in OnContactSelected.
					if (c.moveToFirst()) {
						mSelectedName = c.getString(c.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
					}
			
					ContactUtils mContactUtils = ContactUtils.GetInstance();
					mContactCursor = mContactUtils.SearchNumberInContacts(this, id);
					
					// Set the contact number.
					SetContactNumber();
				}
				else {
					// A plain back-out (RESULT_CANCELED) closes silently. Only other failure codes
					// show the error toast.
					if (resultCode != RESULT_CANCELED) {
						// Selection failed
						// Display toast
						Toast.makeText(this, getString(R.string.str_error_contact_search), Toast.LENGTH_LONG).show();
					}
	
					// Finish the activity
					finish();
				}
				
				break;
			default:
				break;
		}
        
        super.onActivityResult(requestCode, resultCode, data);
    }    
    
    
    /**
     * Query the contact info for to display for the selection
     * @param mName
     */
    private void QueryContactInfoByName(String mName) {
		Log.i(LOG_TAG, "Contact to Search = " + mName);
		Toast.makeText(this, getString(R.string.str_searching_contact) + " " + mName, Toast.LENGTH_SHORT).show();
	
		ContactUtils mContactUtils = ContactUtils.GetInstance();
		mContactCursor = mContactUtils.SearchNameInContacts(this, mName);
	
		// A null or empty cursor both mean no match. The activity closes instead of showing an
		// empty list.
		if ((mContactCursor == null) || (mContactCursor.getCount() <= 0)) {
			// Don't have any contact with the name, return as such.
			Log.i(LOG_TAG, "No Contact with the Name = " + mName);
			Toast.makeText(this, getString(R.string.str_no_contact_with_name) + " " + mName, Toast.LENGTH_LONG).show();
			finish();
		}
		else {
			// Setup as the contact name chosen.
			SetContactName();
		}

    } 
    
    /**
     * Set the contact name by using the adapter for Name and Number
     */
    private void SetContactName() {
    	
    	// With several matching names the user must choose from a list. The handler reads the
    	// contact id back from the row's lbl_contact_id view, not from the cursor.
    	if (mContactCursor.getCount() > 1) {
			// it may have more than 1 entry of a person with same name.
			// Create the name array Adapter for ListView wth the selected name.
	    	ListAdapter NameListAdapter = new SimpleCursorAdapter(  
	                this, R.layout.contact_list_row, mContactCursor,  
					new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},  
					new int[] {R.id.lbl_contact_id, R.id.lbl_contact_name});  
	    	
			mContactList.setAdapter(NameListAdapter);
			registerForContextMenu(mContactList); 
			
			// Setup the list item selection event
			mContactList.setOnItemClickListener(
				new OnItemClickListener() {

					// The name cursor is released before mContactCursor is reassigned to the
					// number cursor for the tapped row, and closed once the number is set.
					public void onItemClick(AdapterView<?> av, View v, int index, long arg) {
						// Remove the cursor
						Cursor mNameCursor = mContactCursor;
						VoiceContactCapture.this.stopManagingCursor(mContactCursor);
							
						Log.i(LOG_TAG, "View  = " + v.toString() + "Clicked Item " + index + " arg = " + arg);
						Log.i(LOG_TAG, "Item Id = " + ((TextView) v.findViewById(R.id.lbl_contact_id)).getText());
						Log.i(LOG_TAG, "Item Name = " + ((TextView) v.findViewById(R.id.lbl_contact_name)).getText());
						
						// Store the selected name
						mSelectedName = ((TextView) v.findViewById(R.id.lbl_contact_name)).getText().toString();
		
						// Search for the contact number for the contact id.
						ContactUtils mContactUtils = ContactUtils.GetInstance();
						mContactCursor = mContactUtils.SearchNumberInContacts(VoiceContactCapture.this, ((TextView) v.findViewById(R.id.lbl_contact_id)).getText().toString());
						
						// Set the contact number of the selected person.
						SetContactNumber();
						mNameCursor.close();
					}
					
				} //OnItemClickListener
			); //setOnItemClickListener
												      
    	}
    	else {
    		// 1 and only contact name, use that directly.
    		mContactCursor.moveToFirst();
    	
			// Store the selected name
			mSelectedName = mContactCursor.getString(1);
	
			// Search for the contact number for the contact id.
			ContactUtils mContactUtils = ContactUtils.GetInstance();
			// The single-match branch reads columns by position, name at 1 and id at 0. The id is
			// read from the name cursor while the argument is evaluated, before the field is
			// overwritten with the number cursor.
			mContactCursor = mContactUtils.SearchNumberInContacts(this, mContactCursor.getString(0));
	
			// Set the contact number of the selected person.
			SetContactNumber();
    	}
    } 
    
    /**
     * Set the number of the contact using the adapter with number.
     */
    private void SetContactNumber() {
    	
    	if ((mContactCursor != null) && (mContactCursor.getCount() > 0)) {   	
    		// Display the selected name.
			mContactHeader.setVisibility(View.VISIBLE);
			mContactHeader.setText(mSelectedName);
			// From here the activity manages the number cursor, which the list adapter below may
			// still be reading.
			startManagingCursor(mContactCursor);
    		
	    	// With one number, column 1 is taken as the number, its separators are stripped and it
	    	// is reformatted. With several numbers the user taps a row instead.
	    	if (mContactCursor.getCount() > 1) {

				// More than 1 number is associated with the contact.
				// Populate list with Number Adapter. 
		    	ListAdapter NumberList = new ContactNumberAdapter(this, 
		    							R.layout.contact_num_row, 
		    							mContactCursor,  
		    							new String[] {CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.NUMBER},  
		    	  						new int[] {R.id.lbl_contact_type, R.id.lbl_contact_number});  
					        
				mContactList.setAdapter(NumberList);
				registerForContextMenu(mContactList); 
	       
				// Setup the list item selection event
				mContactList.setOnItemClickListener(
					new OnItemClickListener() {

						// A number chosen from the list is used exactly as the row displays it,
						// without the strip and format step of the single-number path.
						public void onItemClick(AdapterView<?> av, View v, int index, long arg) {
							Log.i(LOG_TAG, "View  = " + v.toString() + "Clicked Item " + index + " arg = " + arg);
							Log.i(LOG_TAG, "Item Type = " + ((TextView) v.findViewById(R.id.lbl_contact_type)).getText());
							Log.i(LOG_TAG, "Item Number = " + ((TextView) v.findViewById(R.id.lbl_contact_number)).getText());
							
							// Store the selected number
							mSelectedNumber = ((TextView) v.findViewById(R.id.lbl_contact_number)).getText().toString();
							
							// Call the contact selected event to notify the caller.
							OnContactSelected();
						}
						
					} //OnItemClickListener
				); //setOnItemClickListener
			}
			else {
	    		// Only 1 contact number available, move to it.
	    		// Set the cursor to the firs entry
	    		mContactCursor.moveToFirst();
	    		
    			// Get the number.
    			mSelectedNumber = mContactCursor.getString(ContactNumberAdapter.COLUMN_PHONE_NUMBER);

    			// Strip out all the separators.
    			mSelectedNumber = PhoneNumberUtils.stripSeparators(mSelectedNumber);

    			// Format the number
    			mSelectedNumber = PhoneNumberUtils.formatNumber(mSelectedNumber);
    			
    			// Set the selected name and number
    			OnContactSelected();
			}     		    		    		
    	}
    	else {
    		Log.i(LOG_TAG, "No Contact for the Name =" + mSelectedName);
    		Toast.makeText(this, "No Number for Contact : " + mSelectedName, Toast.LENGTH_LONG).show();
    		finish();
    		return;
    	}
    	
	}
     
    /**
     * Act on the selection of contact and return with the Intent
     */
    void OnContactSelected() {
    	Log.i(LOG_TAG, mSelectedName);
		Log.i(LOG_TAG, mSelectedNumber);
	
		if (mSelectedName.length() <= 0) {
			mSelectedName = getString(R.string.str_unnamed);
		}
		
		// Only a non-empty number is published. Both branches still close the activity.
		if (mSelectedNumber.length() > 0) {
			// Setup the receiver information in the singleton object and
			// return with Intent.
			ReceiverInformation mRxInfo = ReceiverInformation.GetInstance();
			// The singleton is filled before the broadcast, so a receiver that reads
			// ReceiverInformation sees the new name and number.
			mRxInfo.Set(mSelectedName, mSelectedNumber);
		
			Intent mIntent = new Intent(HandsFreeTexting.ACTION_WIDGET_CONTACT_SELECTED);
			sendBroadcast(mIntent);
		}
		else {
			// Display info on no number.
			Toast.makeText(getApplicationContext(), getString(R.string.str_no_number), Toast.LENGTH_SHORT).show();
		}

		// Close the activity.
		finish();
    }
}
