/*
 * Shows one text message and can read it aloud with text-to-speech. In reader mode it takes the
 * next message from the shared MessageBox queue, and when it closes it opens another reader while
 * messages remain. In viewer mode it shows only the single message passed in the intent. Startup
 * checks for voice data through an activity result, creates the engine when that check passes, and
 * onInit may then read the message automatically. While speaking, Reply, Next and the menu are
 * disabled until the utterance callback posts to the handler, which enables them again. Reply and
 * Forward place the recipient in ReceiverInformation before starting voice capture.
 */
package ddd.hands.free.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

public class SmsReader extends Activity implements TextToSpeech.OnInitListener, View.OnClickListener,
		TextToSpeech.OnUtteranceCompletedListener {

	private static final String LOG_TAG = SmsReader.class.getSimpleName();

	/**
	 * Request code for the contact capture that Forward starts. It differs from 0, which is used
	 * for the voice data check, so onActivityResult can tell the two results apart.
	 */
	private static final int SHOW_CONTACT_CAP = 1;
	private static final int MNU_SETTINGS = Menu.FIRST;
	private static final int MNU_FORWARD = Menu.FIRST + 1;
	private static final int MNU_LOGS = Menu.FIRST + 2;

	private TextToSpeech mTTSEngine;
	private TextMessage mSmsMsg = null;
	private Button mRead = null;
	private Button mReply = null;
	private Button mNext = null;
	private Button mZoomIn = null;
	private Button mZoomOut = null;
	private TextView mSmsText = null;
	private TextView mSenderName = null;
	private TextView mSenderNumber = null;
	/**
	 * False while a message is being spoken. onPrepareOptionsMenu then hides every enabled menu
	 * item.
	 */
	private boolean bShowMenu = true;
	/**
	 * Set when Next has already launched the following reader, so that onDestroy does not launch a
	 * second one.
	 */
	private boolean bNextStarted = false;
	private AppCommon.SmsReaderType readerType = AppCommon.SmsReaderType.SMS_READER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(LOG_TAG, "Started SmsReader");
		setContentView(R.layout.sms_view);

		// Get Reader Type
		int intReaderType = getIntent().getIntExtra(AppCommon.SMS_READER_TYPE,
				AppCommon.SmsReaderType.SMS_READER.ordinal());
		// The extra must be a valid ordinal of SmsReaderType. When it is absent, the default is
		// SMS_READER's ordinal.
		readerType = AppCommon.SmsReaderType.values()[intReaderType];

		if (readerType == AppCommon.SmsReaderType.SMS_READER) {	
			// Auto Wake up
			boolean mAutoWakeup = WidgetSettings.GetInstance().mAutoWakeup;
			// These flags let the reader show over the lock screen, turn the display on and keep
			// it on.
			if (mAutoWakeup) {
				getWindow()
						.addFlags(
								WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
										| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
										| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
										| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			// In reader mode with an empty queue, the screen is never built. A toast is shown and
			// the activity finishes.
			if (MessageBox.GetInstance().Count() > 0) {
				InitializeScreen();

				// Launch Voice Engine
				Intent mCheckTTSEngine = new Intent();
				// The check's answer arrives in onActivityResult with request code 0.
				mCheckTTSEngine.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
				startActivityForResult(mCheckTTSEngine, 0);	
			} else {
				Toast.makeText(getApplicationContext(), 
						getString( R.string.str_no_new_message), Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			InitializeScreen();

			// Launch Voice Engine
			Intent mCheckTTSEngine = new Intent();
			mCheckTTSEngine.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(mCheckTTSEngine, 0);	
		}
	}

	void InitializeScreen() {
		// Set Screen Controls
		mSmsText = (TextView) findViewById(R.id.lbl_message_view);
		mSenderName = (TextView) findViewById(R.id.lbl_sender_name);
		mSenderNumber = (TextView) findViewById(R.id.lbl_sender_number);

		mReply = (Button) findViewById(R.id.btn_reply);
		mReply.setOnClickListener(this);
		mNext = (Button) findViewById(R.id.btn_next);
		mNext.setOnClickListener(this);
		mRead = (Button) findViewById(R.id.btn_read);
		mRead.setOnClickListener(this);
		mZoomIn = (Button) findViewById(R.id.btn_zoom_in);
		mZoomIn.setOnClickListener(this);
		mZoomOut = (Button) findViewById(R.id.btn_zoom_out);
		mZoomOut.setOnClickListener(this);

		// The viewer has no queue to move through, so Next is hidden and the message comes from
		// the intent extras.
		if ( readerType == AppCommon.SmsReaderType.SMS_VIEWER ) {
			// Display only Single message
			mNext.setVisibility( View.GONE );
			
			// Get Message From Intent
			mSmsMsg = new TextMessage();
			mSmsMsg.mAddress = getIntent().getStringExtra("MSG_ADDRESS");
			mSmsMsg.mMessage = getIntent().getStringExtra("MSG_TEXT");
		} else {
			// Get Message From Message Queue
			mSmsMsg = MessageBox.GetInstance().Get();
		}

		// Get Sender Information
		ContactUtils mContactUtils = ContactUtils.GetInstance();
		String mRxName = mContactUtils.QueryContactInfoByNumber( this, mSmsMsg.mAddress );
		// If the contact lookup gives null or an empty name, the unknown-sender string is shown
		// instead.
		if ( mRxName == null || mRxName.length() == 0 ) {
			mRxName = getString( R.string.str_unknown_sender );
		}
		mSenderName.setText( mRxName );
		mSenderNumber.setText(mContactUtils.FormatNumber( mSmsMsg.mAddress ));

		int mDefTextSize = WidgetSettings.GetInstance().mTextSize;
		mSmsText.setTextSize( mDefTextSize );
		mSmsText.setText(mSmsMsg.mMessage);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
				Log.i(LOG_TAG, "CHECK_VOICE_DATA_PASS");
				// onInit is called on this activity once the engine is ready or has failed.
				mTTSEngine = new TextToSpeech(this, this);
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
				Log.i(LOG_TAG, "CHECK_VOICE_DATA_BAD_DATA");
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
				Log.i(LOG_TAG, "CHECK_VOICE_DATA_MISSING_DATA");
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
				Log.i(LOG_TAG, "CHECK_VOICE_DATA_MISSING_VOLUME");
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL:
				Log.i(LOG_TAG, "CHECK_VOICE_DATA_FAIL");
				break;
			}
			// Any result other than a pass opens the install screen. mTTSEngine stays null, so
			// Speak does nothing on this screen.
			if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				Intent mInstallTTS = new Intent();
				mInstallTTS.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(mInstallTTS);
			}
			break;

		case SHOW_CONTACT_CAP:
			// Start creating message for "SMS FORWARDING"
			ReceiverInformation mRxInfo = ReceiverInformation.GetInstance();
			// Forward cleared Update before contact capture started, so true here means a
			// recipient was set in the meantime.
			if (mRxInfo.Update) {
				Intent iIntent = new Intent(this, VoiceSmsCapture.class);
				// The text shown on screen becomes the starting text of the forwarded message.
				iIntent.putExtra(AppCommon.INPUT_MESSAGE, mSmsText.getText());
				startActivity(iIntent);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onInit(int mInitStatus) {
		if (mInitStatus == TextToSpeech.SUCCESS) {
			Log.i(LOG_TAG, "Auto Read = " + WidgetSettings.GetInstance().mAutoRead);
			// Automatic reading happens only in reader mode. The viewer waits for the Read button.
			if ( WidgetSettings.GetInstance().mAutoRead &&
					readerType == AppCommon.SmsReaderType.SMS_READER ) {
				// Automatically read message
				Speak();
			}
		} else {
			Toast.makeText(getApplicationContext(), 
					getString( R.string.str_error_voice_engine_init), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onUtteranceCompleted(String uttId) {
		Log.i(LOG_TAG, "onUtteranceCompleted: Id = " + uttId);
		// Only the utterance started by Speak re-enables the controls. Posting to msgHandler runs
		// the view changes on the thread that created the handler, not on the engine's callback
		// thread.
		if (uttId.equals("MESSAGE_READ") ) {
			msgHandler.sendEmptyMessage( ENABLE_MSG_CONTROLS );
		}
	}

	/**
	 * Setting the Read label back to "Read" matters because onClick uses that label to choose
	 * between speaking and stopping.
	 */
	void EnableMsgControls() {
		mRead.setText(R.string.str_read);
		mReply.setEnabled(true);
		mNext.setEnabled(true);
		bShowMenu = true;
	}

	/**
	 * Changes the Read label to "Stop", so the next press of that button stops speech instead of
	 * starting it.
	 */
	void DisableMsgControls() {
		mRead.setText(R.string.str_stop);
		mReply.setEnabled(false);
		mNext.setEnabled(false);
		bShowMenu = false;
	}

	/**
	 * Message code sent by onUtteranceCompleted and handled by HandleMessage.
	 */
	final int ENABLE_MSG_CONTROLS = 1;
	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HandleMessage(msg.what);
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_reply) {
			Log.i(LOG_TAG, "Reply Pressed");

			// Create Message for SMS
			ReceiverInformation mRxInfo = ReceiverInformation.GetInstance();
			mRxInfo.Set(mSenderName.getText().toString(),
					mSenderNumber.getText().toString());

			// Send Broadcast for info to widget
			Intent mIntent = new Intent(HandsFreeTexting.ACTION_WIDGET_CONTACT_SELECTED);
			sendBroadcast(mIntent);

			// Start Voice capture
			Intent mStartVoiceCapture = new Intent(this, VoiceSmsCapture.class);
			startActivity(mStartVoiceCapture);
		} else if (v.getId() == R.id.btn_next) {
			Log.i(LOG_TAG, "Next Pressed");
			// Closes this screen and, if the queue still holds messages, opens a new reader for
			// the next one. onDestroy then leaves the queue to that reader.
			bNextStarted = true;
			finish();
			CheckForNextMessage();
		} else if (v.getId() == R.id.btn_read) {
			// The button's label decides its action. "Read" starts speech; any other label stops
			// an utterance that is still running.
			if (getString(R.string.str_read).equals(mRead.getText().toString())) {
				Log.i(LOG_TAG, "Read Pressed");
				Speak();
			} else if (mTTSEngine != null && mTTSEngine.isSpeaking()) {
				mTTSEngine.stop();
			}
		} else if (v.getId() == R.id.btn_zoom_in) {
			Log.i(LOG_TAG, "Zoom Pressed");
			ZoomDisplayTextSize( true );
		} else if (v.getId() == R.id.btn_zoom_out) {
			Log.i(LOG_TAG, "Zoom Out Pressed");
			ZoomDisplayTextSize( false );
		}
	}

	private void ZoomDisplayTextSize( boolean bIsZoom ) {
		float currentSize = mSmsText.getTextSize();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// getTextSize is in pixels; dividing by density and font scale gives the unit setTextSize
		// expects, e.g. 36 px at density 1.5 and font scale 1 gives 24.
		float  scaledSize = currentSize/(metrics.density * getResources().getConfiguration().fontScale);
		// The rounded size is passed on, so in the 36 px example AppCommon receives 24 and returns
		// the new size in the same unit.
		int newSize = AppCommon.ZoomDisplayTextSize(bIsZoom, Math.round(scaledSize) ); 
		mSmsText.setTextSize( newSize );
	}

	void Speak() {
		// If the engine is not ready, or the message is null or empty, nothing is spoken and the
		// controls stay enabled.
		if (mTTSEngine != null && mSmsMsg.mMessage != null && mSmsMsg.mMessage.length() > 0) {
			// Disable all message controls
			DisableMsgControls();

			// Speak Message
			HashMap<String, String> mUtteranceParams = new HashMap<String, String>();
			// This id must match the one that onUtteranceCompleted checks, or the controls would
			// stay disabled.
			mUtteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, 
					"MESSAGE_READ" );			
			mTTSEngine.setLanguage( Locale.US );
			mTTSEngine.setOnUtteranceCompletedListener(this);
			// QUEUE_FLUSH drops any speech already queued, so pressing Read again restarts the
			// message from the beginning.
			mTTSEngine.speak(mSmsMsg.mMessage, TextToSpeech.QUEUE_FLUSH, mUtteranceParams);
		}
	}

	void StoreState() {
		// Acts only if reading was interrupted. In reader mode the message is returned to the
		// queue so that it can be read again later.
		if (mTTSEngine != null && mTTSEngine.isSpeaking()) {
			mTTSEngine.stop();

			// Put back the message
			if ( readerType == AppCommon.SmsReaderType.SMS_READER ) {
				MessageBox.GetInstance().FetchCancel();
			}

			Log.i(LOG_TAG, "READ INTERRUPTED, State Stored");
		}
	}

	@Override
	public void onPause() {
		Log.i(LOG_TAG, "onPause() Called");

		// Stored State
		StoreState();

		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i(LOG_TAG, "onStop() Called");

		// Clean up Text To Speech
		if (mTTSEngine != null) {
			// Speech stops here, but the engine is released only in onDestroy through shutdown.
			mTTSEngine.stop();
		}

		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.i(LOG_TAG, "onDestroy() Called");
		super.onDestroy();

		// Clean up Text To Speech
		if (mTTSEngine != null) {
			mTTSEngine.shutdown();
		}

		// Launch next message - Only for SMS reading, unless Next has already done so
		if ( readerType == AppCommon.SmsReaderType.SMS_READER && !bNextStarted ) {
			if (MessageBox.GetInstance().Count() > 0) {
				CheckForNextMessage();
			}
		}		
	}

	void CheckForNextMessage() {
		// With an empty queue, a toast is shown and no new reader is started.
		if (MessageBox.GetInstance().Count() > 0) {
			Log.i(LOG_TAG, "Message Count : " + MessageBox.GetInstance().Count());
			Intent mIntent = new Intent(this, SmsReader.class);
			startActivity(mIntent);
		} else {
			Toast.makeText(getApplicationContext(), 
					getString(R.string.str_no_new_message), Toast.LENGTH_SHORT).show();
		}
	}

	public void HandleMessage(int mMessage) {
		Log.d(LOG_TAG, "Message = " + mMessage);
		// Only ENABLE_MSG_CONTROLS is acted on; any other code is logged and ignored.
		switch ( mMessage ) {
		case ENABLE_MSG_CONTROLS:
			EnableMsgControls();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Log.i(LOG_TAG, "Show Menu = " + bShowMenu);

		// Shortcut keys
		MenuItem mnuSettings = menu.add(0, MNU_SETTINGS, 0, R.string.str_settings );
		mnuSettings.setIcon(R.drawable.img_settings);
		mnuSettings.setShortcut('0', 's');

		// The viewer hides Settings. Because the item is also disabled, onPrepareOptionsMenu never
		// makes it visible again.
		if (readerType == AppCommon.SmsReaderType.SMS_VIEWER ){
			mnuSettings.setEnabled(false);
			mnuSettings.setVisible(false);
		}

		MenuItem mnuForward = menu.add(0, MNU_FORWARD, 0, R.string.str_forward );
		mnuForward.setIcon(R.drawable.img_forward);
		mnuForward.setShortcut('1', 'f');

		MenuItem mnuLogs = menu.add(0, MNU_LOGS, 0, R.string.str_logs );
		mnuLogs.setIcon(R.drawable.img_logs);
		mnuLogs.setShortcut('2', 'l');

		// The viewer hides Logs; Forward stays visible.
		if ( readerType == AppCommon.SmsReaderType.SMS_VIEWER ){
			mnuLogs.setEnabled(false);
			mnuLogs.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		for( int iMenuIndex = 0; iMenuIndex < menu.size(); iMenuIndex++) {
			MenuItem mnuItem = menu.getItem(iMenuIndex);
			// Only enabled items are toggled, so items that the viewer disabled stay hidden even
			// when bShowMenu is true.
			if (mnuItem.isEnabled()) {
				mnuItem.setVisible( bShowMenu );
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bStatus = false;
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MNU_SETTINGS:{
			Intent iSettings = new Intent(this, WidgetConfig.class);
			startActivity(iSettings);
			bStatus = true;
			}
			break;

		case MNU_FORWARD: {
			Log.i(LOG_TAG, "Forward Pressed");
			// Reset Rx Info
			ReceiverInformation.GetInstance().Updated(false);
			// Get Contact Information
			Intent iContactCap = new Intent( this, VoiceContactCapture.class );
			// The chosen contact is handled in onActivityResult under SHOW_CONTACT_CAP.
			startActivityForResult(iContactCap, SHOW_CONTACT_CAP);
			bStatus = true;
			}
			break;
			
		case MNU_LOGS: {
			Intent iLogs = new Intent(this, MessageLogTabView.class);
			iLogs.putExtra( "MSG_LOG_VIEW_CALLER", 1 );
			startActivity(iLogs);
			bStatus = true;
		}
		break;
		}
		// Returns true only for the three items handled here.
		return bStatus;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
	}

}
