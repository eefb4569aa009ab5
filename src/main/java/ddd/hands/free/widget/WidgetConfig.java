/*
 * Settings screen that edits the shared WidgetSettings singleton, opened either by the widget host
 * when a widget is placed or from the main app. onCreate first marks the result as cancelled, then
 * loads the stored settings, fills the controls from them, and reads the widget id from the launch
 * intent. Choosing a font size writes it into the settings at once and updates the sample text.
 * The Save button copies the toggles and checkboxes into the settings and persists them. It then
 * returns the widget id to the host, or, when there is no widget id, broadcasts a UI update to the
 * main app.
 */
package ddd.hands.free.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

public class WidgetConfig extends Activity {

	private static String LOG_TAG = WidgetConfig.class.getSimpleName();
	private static ToggleButton btnAutoRead;
	private static ToggleButton btnAutoWakeup;
	private static Spinner spnDefaultFont;
	private static String[] FontSize = null;
	private static CheckBox chkManualContact;
	private static CheckBox chkManualText;
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	private static WidgetSettings mSettings;
	private static Button btnSave;
	private static TextView lblSampleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "Called Widget Config");
		// The result stays cancelled unless Save runs, so leaving with Back reports a cancelled
		// configuration to the widget host.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.widget_configure);

		// SetupStorage must run before InitializeScreen, which reads mSettings to set the controls
		// and the spinner position.
		SetupStorage();
		InitializeScreen();
		StoreWidgetId();
	}

	void InitializeScreen() {
		btnAutoRead = (ToggleButton) findViewById(R.id.btn_auto_read);
		spnDefaultFont = (Spinner) findViewById(R.id.spn_default_font);
		btnSave = (Button) findViewById(R.id.btn_save);
		lblSampleText = (TextView) findViewById(R.id.lbl_default_font_sample);
		chkManualContact = (CheckBox) findViewById(R.id.chk_manual_contact);
		chkManualText = (CheckBox) findViewById(R.id.chk_manual_text);
		btnAutoWakeup = (ToggleButton) findViewById(R.id.btn_auto_wakeup);
		btnSave.setOnClickListener(mOnClickListener);
		// Fill PreDefined Font Size
		FontSize = getResources().getStringArray(R.array.arr_font_size);
		// Adapter for Default Font Size
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, FontSize);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnDefaultFont.setAdapter(adapter);
		// Listener for Default Font Size
		spnDefaultFont
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long id) {
						// Each font array entry must parse as an integer. The chosen size goes
						// straight into the shared settings, and Save later persists it.
						mSettings.mTextSize = Integer.parseInt(FontSize[position]);
						lblSampleText.setTextSize(mSettings.mTextSize);
						Log.i(LOG_TAG, "Text Size  = " + FontSize[position]);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						Log.i(LOG_TAG, "Nothing Selected");
					}

				});

		// The controls show the values that SetupStorage just read from storage.
		btnAutoRead.setChecked(mSettings.mAutoRead);
		// Selecting the stored size also fires onItemSelected, which writes the same size back and
		// sizes the sample label.
		spnDefaultFont.setSelection(GetPosition());
		chkManualContact.setChecked(mSettings.mManualContact);
		chkManualText.setChecked(mSettings.mManualText);
		btnAutoWakeup.setChecked(mSettings.mAutoWakeup);
	}
	
	

	/**
	 * Linear search for the first font array entry equal to the stored text size. With entries 12,
	 * 16 and 20 and a stored size of 20 it returns 2. If nothing matches, the loop runs out and
	 * returns FontSize.length.
	 */
	int GetPosition() {
		int iPos = 0;
		int mDefSize = mSettings.mTextSize;
		Log.i(LOG_TAG, "Font Size  = " + FontSize.length);
		for (iPos = 0; iPos < FontSize.length; iPos++) {
			if (Integer.parseInt(FontSize[iPos]) == mDefSize) {
				Log.i(LOG_TAG, "Matching Position = " + iPos);
				break;
			}
		}
		return iPos;
	}

	private void SetupStorage() {
		// Get Settings
		SharedPreferences mPrefWidgetSettings = getSharedPreferences(
				AppCommon.WIDGET_CONFIG_STORAGE, Context.MODE_PRIVATE);
		mSettings = WidgetSettings.GetInstance();
		mSettings.Setup(mPrefWidgetSettings);
		mSettings.Read();
		Log.i(LOG_TAG, "Auto Read Setting = " + mSettings.mAutoRead);
		Log.i(LOG_TAG, "Default Font Setting = " + mSettings.mTextSize);
		Log.i(LOG_TAG, "Manual Contact Search  = " + mSettings.mManualContact);
		Log.i(LOG_TAG, "Manual Text Search = " + mSettings.mManualText);
		Log.i(LOG_TAG, "Auto Wakeup Setting = " + mSettings.mAutoWakeup);
	}

	/**
	 * The id stays INVALID_APPWIDGET_ID when the intent has no extras or no widget id. Save uses
	 * that to tell a widget-host launch from a main-app launch.
	 */
	void StoreWidgetId() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		Log.i(LOG_TAG, "appWidgetId = " + mAppWidgetId);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Text size is not copied here because the spinner listener has already written it.
			// Settings that this screen has no control for keep the values loaded at start.
			mSettings.mAutoRead = btnAutoRead.isChecked();
			mSettings.mManualContact = chkManualContact.isChecked();
			mSettings.mManualText = chkManualText.isChecked();
			mSettings.mAutoWakeup = btnAutoWakeup.isChecked();
			mSettings.Save();
			Intent resultValue = new Intent();
			// A valid id means the widget host started this screen, and it expects that id back in
			// the result intent.
			if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						mAppWidgetId);
			} else {
				// Setting updated from Main Application
				Intent iUpdate = new Intent(
						HandsFreeTexting.ACTION_HFT_UPDATE_UI);
				sendBroadcast(iUpdate);
			}
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};
}
