package ddd.hands.free.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class receives the contact name and number and provides the central part
 * of the application, which captures the message using voice to text and allows
 * editing, appending and sending. All control events are handled in this class.
 * 
 */
public class VoiceSmsCapture extends Activity implements OnClickListener {

	// Constant representing the imitating calling activity.
	private static final int VOICE_SMS_REQUEST_CODE = 1;

	// Constant menus.
	private static final int MNU_SETTINGS = Menu.FIRST;
	/**
	 * Menu ids start at Menu.FIRST. SHOW_SETTINGS (2) must differ from VOICE_SMS_REQUEST_CODE (1)
	 * because both arrive in onActivityResult.
	 */
	private static final int MNU_LOGS = Menu.FIRST + 1;

	// Constant representing the constants for passing values between activities.
	private static final int SHOW_SETTINGS = 2;
	
	// Logging indicators
	private static String LOG_TAG = VoiceSmsCapture.class.getSimpleName();

	// Display and input objects.
	Button mSend = null;
	Button mAppend = null;
	Button mDiscard = null;
	Button mUndoLast = null;
	Button mZoomIn = null;
	Button mZoomOut = null;
	Button mRedoLast = null;
	private EditText mSmsText = null;
	/**
	 * Dictated parts in order. Only the first mPartCount are shown. Entries at or beyond
	 * mPartCount were undone and are kept for redo, so 0 <= mPartCount <= mMessage.size() holds.
	 */
	private ArrayList<String> mMessage;
	private String mName = "";
	private String mNumber = "";
	private String mInpMessage = "";
	private TextView mReceiverName = null;
	private TextView mReceiverNumber = null;
	
	// Message count
	private int mPartCount = 0;
		
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get the singleton instance of the contact information.
		ReceiverInformation mRxInfo = ReceiverInformation.GetInstance();
		
		// Copy the values for local usage.
		mName = mRxInfo.Name;
		// These values come from the singleton that VoiceContactCapture fills before it
		// broadcasts. Only mNumber is used for sending.
		mNumber = mRxInfo.Number;

		// Get the input message.
        Intent iIntent = getIntent();
		// A preloaded message is placed in the text box and forces manual input mode.
		if (iIntent.hasExtra(AppCommon.INPUT_MESSAGE)) {
			// Initial message to be displayed
			mInpMessage = iIntent.getStringExtra(AppCommon.INPUT_MESSAGE);
			
			Log.i(LOG_TAG, "Input Message = " + mInpMessage);
		}

		// Now validate the name and number.
		Log.i(LOG_TAG, "Name = " + mName + " Number = " + mNumber);
		
		// The layout is only inflated for a non-empty, well-formed SMS address that is a phone
		// number (the default "No Number" passes the SMS check, since 'N' is dialable). Otherwise
		// the activity closes before any view exists.
		if (
			(mNumber.length() != 0) 
			&& PhoneNumberUtils.isWellFormedSmsAddress(mNumber)
			&& PhoneNumberUtils.isGlobalPhoneNumber(PhoneNumberUtils.stripSeparators(mNumber))
		) {        
		
			setContentView(R.layout.sms_write);
		
	        // Initialize the handlers for the buttons.
	        InitializeScreen();
	        
	        // Setup the setting manager
			SharedPreferences mPrefWidgetSettings = getSharedPreferences(AppCommon.WIDGET_CONFIG_STORAGE, Context.MODE_PRIVATE);
			
			// Get the instance and retrieve the settings from registry
		    WidgetSettings mSettings = WidgetSettings.GetInstance();	    
		    mSettings.Setup(mPrefWidgetSettings);
		    mSettings.Read();
		    
		    // A local copy is used, so forcing manual mode for preloaded text leaves the stored
		    // setting unchanged.
		    boolean bManualText = mSettings.mManualText;

		    // Check if a message exists.
		    if (mInpMessage.length() != 0) {
		    	
		    	// Preloaded text goes straight into the text box and is never stored as a part in
		    	// mMessage.
		    	mSmsText.setText(mInpMessage);
		    	
		    	// Set the Manual text flag on
		    	bManualText = true;
		    }
		    
		    // Check whether manual input is selected or voice input
		    if (bManualText) {
				// Manually input the sms text
		    	Log.i(LOG_TAG, "Manual Text Input Selected");
		    	StartCapturingManualSms();
		    }
		    else {
		    	// Voice Recognition
			    // Check whether the voice recognition is available
		        PackageManager pm = getPackageManager();
				List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

				// If no recognizer is available, notify and close
				if (activities.size() != 0) {
					// Setup and create a new message.
					mMessage = new ArrayList<String>();
					mPartCount = 0;

					StartCapturingVoiceSms();
				}
				else {
					// No activities exist, exit
					Toast.makeText(this, getString(R.string.str_error_no_speech_to_text), Toast.LENGTH_LONG).show();
					finish();
				} 		    
		    }
		}
		else {
			Toast.makeText(this, getString(R.string.str_select_valid_contact), Toast.LENGTH_LONG).show();
			finish();
		}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    } 
    
    /**
     * Initialize the controls on the screen
     */
    void InitializeScreen() {
    	mSmsText = (EditText) findViewById(R.id.lbl_message_view);
    	mReceiverName = (TextView) findViewById(R.id.lbl_receiver_name);
    	mReceiverNumber = (TextView) findViewById(R.id.lbl_receiver_number);
        mSend = (Button) findViewById(R.id.btn_send);
        mSend.setOnClickListener(this);
        mAppend = (Button) findViewById(R.id.btn_append);
        mAppend.setOnClickListener(this);
        mDiscard = (Button) findViewById(R.id.btn_discard);
        mDiscard.setOnClickListener(this);
        mUndoLast = (Button) findViewById(R.id.btn_undo_last);
        mUndoLast.setOnClickListener(this);
        mZoomIn = (Button) findViewById(R.id.btn_zoom_in);
        mZoomIn.setOnClickListener(this);
        mZoomOut = (Button) findViewById(R.id.btn_zoom_out);
        mZoomOut.setOnClickListener(this);
        mRedoLast = (Button) findViewById(R.id.btn_redo_last);
        mRedoLast.setOnClickListener(this);
        
        // Setup the name and number
    	mReceiverName.setText(mName);
    	// The formatted number is for display only. mNumber stays as received and is what gets
    	// sent.
    	mReceiverNumber.setText(ContactUtils.GetInstance().FormatNumber(mNumber));
    	
    	int mDefTextSize = WidgetSettings.GetInstance().mTextSize;
    	
    	mSmsText.setTextSize(mDefTextSize);
		
		// Disable the textbox at this point.
    	mSmsText.setEnabled(false);
    }
    
	
    /**
     * Start the voice capturing of sms through intent.
     */
    private void StartCapturingVoiceSms() {

    	// Update the screen to display all the controls.
    	mSmsText.setEnabled(false);
		// TYPE_NULL keeps the keyboard away in voice mode, so the text changes only through
		// SetScreenMessage.
		mSmsText.setInputType(android.text.InputType.TYPE_NULL);
		mSmsText.setTextColor(Color.WHITE);
    	mSmsText.setSingleLine(false);
    	mSmsText.setMinLines(15);
    	
		// Free-form model, since this captures message text rather than a name to search for.
		Intent mIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

	    // Specify the model to be used for voice recognition.
	    mIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

	    // Setup speech time out
	    mIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 2000);

	    // Specify the number of matches to be returned.
	    mIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
	    mIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.str_speak_sms_message));

	    startActivityForResult(mIntent, VOICE_SMS_REQUEST_CODE);		
    }

    /**
     * Set the screen for manual input of sms
     */
    private void StartCapturingManualSms() {
    	
    	// Enable the text box to allow text input.
    	mSmsText.setEnabled(true);
    	mSmsText.setImeOptions(EditorInfo.IME_ACTION_GO);
    	
    	// Disable the control panel.
    	LinearLayout mRow1 = (LinearLayout) findViewById(R.id.ctl_sms1);
    					
    	// Disable visibility
		mRow1.setVisibility(View.GONE);
		
        // Setup and create a new message.
		mMessage = new ArrayList<String>();
		// mMessage must exist even in manual mode, because undo and redo read it.
		mPartCount = 0;
    }

    @Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			// Send the message to the recipient.
			try {
				// Send and return successful message.
				SendSmsMessage();
				
				// The toast and finish are reached only if sending did not throw. On an exception
				// the activity stays open with the text intact.
				Toast.makeText(this, getString(R.string.str_sms_sent), Toast.LENGTH_LONG).show();
				
				// Close the window.
				finish();
			}
			catch (Exception e) {
				// Notify the event
				Toast.makeText(this, getString(R.string.str_error_sms_sending), Toast.LENGTH_LONG).show();
			}
		}
		else
		if (v.getId() == R.id.btn_append) {
			// Append the message to the existing message
				
			// Initiate the voice input again.
			StartCapturingVoiceSms();
			
		}
		else
		if (v.getId() == R.id.btn_discard) {
			// Discard the entire message.
			
			// Close the window.
			finish();
		}
		else
		if (v.getId() == R.id.btn_undo_last) {
			// Undo append
			
			mPartCount--;
			// Undo is clamped at zero. Example: parts ["a","b"] with count 2 becomes count 1 and
			// shows "a", and "b" is kept for redo.
			if (mPartCount < 0) {
				// Reset to default
				mPartCount = 0;
			}
			
			if (mPartCount < mMessage.size()) {
				Log.i(LOG_TAG, "Undo : " + mPartCount + "-" + mMessage.get(mPartCount));
			}
			
			SetScreenMessage(); 
		}
		else
		if (v.getId() == R.id.btn_zoom_in) {
			// Zoom in the text size
			Log.i(LOG_TAG, "Zoom Pressed");
			
			ZoomDisplayTextSize(true);
		}
		else
		if (v.getId() == R.id.btn_zoom_out) {
			// Zoom out the text size
			Log.i(LOG_TAG, "Zoom Out Pressed");

			ZoomDisplayTextSize(false);
		}
		else
		if (v.getId() == R.id.btn_redo_last) {
			// redo undo
			
			mPartCount++;
			// Redo cannot go past the stored parts. With size 2 and count 2, the count goes to 3
			// and straight back to 2.
			if (mPartCount > mMessage.size()) {
				mPartCount--;
			}

			if (mPartCount > 0) {
				Log.i(LOG_TAG, "Redo : " + mPartCount + "-" + mMessage.get(mPartCount - 1));
			}

			SetScreenMessage(); 
		}
	}
	
	/**
	 * Update the text size of the info text.
	 */
	private void ZoomDisplayTextSize(boolean bIsZoom) {
    	// getTextSize returns pixels, so the value is divided by density before the zoom step and
    	// applied back through setTextSize. Example: 30 px at density 1.5 gives 20. The int cast
    	// truncates, so 31 px also gives 20.
    	int defaultTextSize = (int) mSmsText.getTextSize();
    	
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float logicalDensity = metrics.density;
		defaultTextSize = (int) (defaultTextSize / logicalDensity);
    	
		int ReturnZoom = AppCommon.ZoomDisplayTextSize(bIsZoom, defaultTextSize);
		
		mSmsText.setTextSize(ReturnZoom);
	}

	/**
	 * Send the message to the recipient.
	 */
    private void SendSmsMessage() throws Exception{
    	
		SmsManager mSmsManager = SmsManager.getDefault();
		
		// Capture the text and send.
		String mTextMessage = mSmsText.getText().toString();

	   	// Logging information.
		Log.i(LOG_TAG, "Receiver = <" + mNumber + "> SMS Text : " + mTextMessage);

        // divideMessage splits the text into SMS-sized parts that are sent together. With null
        // sent and delivery intents there is no send report. Any exception propagates to onClick.
        mSmsManager.sendMultipartTextMessage(mNumber, null, mSmsManager.divideMessage(mTextMessage), null, null);

        // Get the current date
        Date mCurrentDate = new Date();
        
        // Store the message to the Messages database.
        MessageLogDBAdapter msgLogDBAdapter = new MessageLogDBAdapter(this);
        msgLogDBAdapter.Open();
        // The sent message is logged with the current time in milliseconds since the epoch.
        msgLogDBAdapter.Add(MessageStore.MSG_TYPE.SMS, mNumber, "", "", mTextMessage, mCurrentDate.getTime(), MessageStore.DIRECTION.Sent, 0L);
        msgLogDBAdapter.Close();
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
    	case VOICE_SMS_REQUEST_CODE:    	
			if (resultCode == RESULT_OK) { 
				// Retrieve the extra contents, so that they can be typed as it will return array.
				ArrayList<String> SmsText = data.getStringArrayListExtra(  
	                    RecognizerIntent.EXTRA_RESULTS);
				
				// Concatenate and return the string
				String mSubMessage = "";
				
				for(int i = 0;i < SmsText.size();i++) {
					mSubMessage += SmsText.get(i);
				}
				
				Toast.makeText(this, mSubMessage, Toast.LENGTH_LONG).show();
				
				// Store the string in the array and display it.
				mMessage.add(mPartCount, mSubMessage);
				
				// The new part was inserted at index mPartCount, ahead of any undone parts.
				// Example: ["a","b"] with count 1, then dictating "c" gives ["a","c","b"] with
				// count 2. The display is "ac", and a redo shows "acb".
				mPartCount++;
				
				SetScreenMessage();
			}
			break;
    	case SHOW_SETTINGS:
  			// The settings screen returning OK closes this activity. The dialog already warned
  			// that the message would be discarded.
  			if (resultCode == RESULT_OK) { 
  				// Widget settings selected - needs to terminate.
  	    		finish();
  			}
    		break;
	    }
        
        super.onActivityResult(requestCode, resultCode, data);
    }    
    
    /**
     * Joins the first mPartCount parts with no separator and replaces the whole text box, so
     * manual edits are overwritten.
     */
    void SetScreenMessage() {
		
		// Update the view
		String mCompleteMsg = "";
		
		for(int i = 0;i < mPartCount;i++) {
			mCompleteMsg += mMessage.get(i);
		}

		mSmsText.setText(mCompleteMsg);
    }
    
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	if (mMessage != null) {
    		mMessage.clear();
    		mMessage = null;
    	}
    }

    // Implementation of the Options

    /**
     * Populate the menu.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

	    MenuItem mnuSettings = menu.add(0, MNU_SETTINGS, 0, R.string.str_settings);
	    {
	    	mnuSettings.setIcon(R.drawable.img_settings);
	    	mnuSettings.setShortcut('0', 's');
	    }

	    MenuItem mnuLogs = menu.add(0, MNU_LOGS, 0, R.string.str_logs);
	    {
	    	mnuLogs.setIcon(R.drawable.img_logs);
	    	mnuLogs.setShortcut('1', 'l');
	    }
        
	    return true;
	}
    
    /**
     * Prepare the menu options each time the menu is selected.
     */
    @Override
	public boolean onPrepareOptionsMenu (Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	
        return true;
    }

    /**
     * Event on selection of menu option.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean bStatus = false;
    	
        super.onOptionsItemSelected(item);
        
        switch (item.getItemId()) {
        case MNU_SETTINGS:
        	// The warning dialog appears only when text is present. setCancelable(false) forces a
        	// choice of Ok or Cancel.
        	if (mSmsText.getText().toString().length() != 0) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Change in settings will discard the message")
					   .setCancelable(false)
					   .setPositiveButton("Ok", 
							   new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
							     	   // Initiate the settings window.
						    		   Intent iSettings = new Intent(VoiceSmsCapture.this, WidgetConfig.class);
						    		   startActivityForResult(iSettings, VoiceSmsCapture.SHOW_SETTINGS);
									}
							   	  }
				   			)
					   .setNegativeButton("Cancel",
							   new DialogInterface.OnClickListener() {
							   		public void onClick(DialogInterface dialog, int id) {
							   			dialog.cancel();
							   		}
							   }
					   		);

        		AlertDialog alert = builder.create();
        		alert.show();
        	}
        	else {
	    		// Initiate the settings window.
	    		Intent iSettings = new Intent(this, WidgetConfig.class);
	    		startActivityForResult(iSettings, VoiceSmsCapture.SHOW_SETTINGS);
        	}
        	break;
        case MNU_LOGS:
			// Log tab view screen needs to be called.
        	Intent iLogs = new Intent(this, MessageLogTabView.class);
			// Set the caller as main.
        	iLogs.putExtra("MSG_LOG_VIEW_CALLER", 0);
        	// Initiate the window
        	startActivity(iLogs);
			
        	bStatus = true;
        	break;
        }
        
        // Only the logs item reports true. The settings branch returns false.
        return bStatus;
    }

    @Override
	public void onOptionsMenuClosed(Menu menu) {
	}
}
