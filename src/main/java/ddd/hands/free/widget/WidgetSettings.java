/*
 * Single shared holder for the widget and app settings, kept as public fields and stored in
 * SharedPreferences under fixed key names. Setup has to be called before Read, Save or Reset, and
 * it keeps only the first preferences object it is given, tracked by the static bSetupCompleted
 * flag. Read loads each key and falls back to the field's current value, so a missing key keeps
 * its default. Save writes every field, and Reset restores the built-in defaults and writes them.
 * Set changes the fields in memory only.
 */
package ddd.hands.free.widget;

import android.content.SharedPreferences;
import android.util.Log;

public class WidgetSettings {

	/**
	 * Created lazily by GetInstance and then shared by every caller in the process.
	 */
	private static WidgetSettings mInstance = null;
	SharedPreferences mPreference;
	private static final String LOG_TAG = WidgetSettings.class.getSimpleName();
	/**
	 * Once true, later Setup calls leave mPreference unchanged, even if they pass a different
	 * preferences object.
	 */
	public static boolean bSetupCompleted = false;
	private String KEY_TEXT_SIZE = "TextSize";
	private String KEY_AUTO_READ = "AutoRead";
	private String KEY_AUTO_OPEN = "AutoOpen";
	private String KEY_AUTO_CLOSE = "AutoClose";
	private String KEY_CLOSE_PERIOD = "AutoClosePeriod";
	private String KEY_MANUAL_CONT = "ManualContact";
	private String KEY_MANUAL_TEXT = "ManualText";
	private String KEY_AUTO_WAKEUP = "AutoWakeup";
	private String KEY_WIDGET_TYPE = "WidgetType";

	// Public Data - Default Value
	public int mTextSize = 20;
	public boolean mAutoRead = true;
	public boolean mAutoOpen = true;
	public boolean mAutoClose = false;
	public int mAutoClosePeriod = 10000;
	public boolean mManualContact = false;
	public boolean mManualText = false;
	public boolean mAutoWakeup = true;
	/**
	 * The widget type is stored as an enum ordinal, so reordering MSG_TYPE changes what the stored
	 * numbers mean.
	 */
	public int mWidgetType = MessageStore.MSG_TYPE.SMS.ordinal();

	private WidgetSettings() {
		// Don't allow instantiation
	}

	/**
	 * Synchronized so that two threads calling at the same time cannot create two instances.
	 */
	public synchronized static WidgetSettings GetInstance() {
		if (mInstance == null) {
			mInstance = new WidgetSettings();
		}
		return mInstance;
	}

	/**
	 * Blocks cloning so that no second copy of the settings can exist.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone is not allowed");
	}

	public void Setup(SharedPreferences PrefWidgetSettings) {
		Log.i(LOG_TAG, "Setup Started >> ");
		if (bSetupCompleted == false) {
			Log.i(LOG_TAG, "Setup Completed Once");
			mPreference = PrefWidgetSettings;
			bSetupCompleted = true;
		}
		Log.i(LOG_TAG, "<< Setup Completed ");
	}

	/**
	 * Only assigns the fields. Save must be called afterwards to persist them.
	 */
	public void Set(int _TextSize, boolean _AutoRead, boolean _AutoOpen,
			boolean _AutoClose, int _AutoClosePeriod, boolean _ManContact,
			boolean _ManMsg, boolean _AutoWakeup, int _WidgetType) {

		mTextSize = _TextSize;
		mAutoRead = _AutoRead;
		mAutoOpen = _AutoOpen;
		mAutoClose = _AutoClose;
		mAutoClosePeriod = _AutoClosePeriod;
		mManualContact = _ManContact;
		mManualText = _ManMsg;
		mAutoWakeup = _AutoWakeup;
		mWidgetType = _WidgetType;
	}

	/**
	 * Needs Setup first, since it edits mPreference. These defaults repeat the field initializers,
	 * so a change to one set must be made in the other too.
	 */
	public void Reset() {
		SharedPreferences.Editor DataEditor = mPreference.edit();
		// Reset To Default
		mTextSize = 20;
		mAutoRead = true;
		mAutoOpen = true;
		mAutoClose = false;
		mAutoClosePeriod = 10000;
		mManualContact = false;
		mManualText = false;
		mAutoWakeup = true;
		mWidgetType = MessageStore.MSG_TYPE.SMS.ordinal();

		// Put default values into the Editor
		DataEditor.putInt(KEY_TEXT_SIZE, mTextSize);
		DataEditor.putBoolean(KEY_AUTO_READ, mAutoRead);
		DataEditor.putBoolean(KEY_AUTO_OPEN, mAutoOpen);
		DataEditor.putBoolean(KEY_AUTO_CLOSE, mAutoClose);
		DataEditor.putInt(KEY_CLOSE_PERIOD, mAutoClosePeriod);
		DataEditor.putBoolean(KEY_MANUAL_CONT, mManualContact);
		DataEditor.putBoolean(KEY_MANUAL_TEXT, mManualText);
		DataEditor.putBoolean(KEY_AUTO_WAKEUP, mAutoWakeup);
		DataEditor.putInt(KEY_WIDGET_TYPE, mWidgetType);
		DataEditor.commit(); // Commit changes to storage
	}

	public void Read() {
		// Read Stored Settings
		mTextSize = mPreference.getInt(KEY_TEXT_SIZE, mTextSize);
		mAutoRead = mPreference.getBoolean(KEY_AUTO_READ, mAutoRead);
		mAutoOpen = mPreference.getBoolean(KEY_AUTO_OPEN, mAutoOpen);
		mAutoClose = mPreference.getBoolean(KEY_AUTO_CLOSE, mAutoClose);
		mAutoClosePeriod = mPreference.getInt(KEY_CLOSE_PERIOD,
				mAutoClosePeriod);
		mManualContact = mPreference.getBoolean(KEY_MANUAL_CONT,
				mManualContact);
		mManualText = mPreference.getBoolean(KEY_MANUAL_TEXT, mManualText);
		mAutoWakeup = mPreference.getBoolean(KEY_AUTO_WAKEUP, mAutoWakeup);
		mWidgetType = mPreference.getInt(KEY_WIDGET_TYPE, mWidgetType);

		Log.i(LOG_TAG, "Text Size = " + mTextSize + " AutoRead = " + mAutoRead
				+ " AutoOpen = " + mAutoOpen + " AutoClose = " + mAutoClose
				+ " AutoClosePeriod = " + mAutoClosePeriod
				+ " ManualContact = " + mManualContact + " ManualText = "
				+ mManualText + " AutoWakeup = " + mAutoWakeup
				+ " WidgetType = " + mWidgetType);
	}

	/**
	 * Writes all nine fields in one editor and commits them synchronously, so Read afterwards
	 * returns these values.
	 */
	public void Save() {
		SharedPreferences.Editor DataEditor = mPreference.edit();
		DataEditor.putInt(KEY_TEXT_SIZE, mTextSize);
		DataEditor.putBoolean(KEY_AUTO_READ, mAutoRead);
		DataEditor.putBoolean(KEY_AUTO_OPEN, mAutoOpen);
		DataEditor.putBoolean(KEY_AUTO_CLOSE, mAutoClose);
		DataEditor.putInt(KEY_CLOSE_PERIOD, mAutoClosePeriod);
		DataEditor.putBoolean(KEY_MANUAL_CONT, mManualContact);
		DataEditor.putBoolean(KEY_MANUAL_TEXT, mManualText);
		DataEditor.putBoolean(KEY_AUTO_WAKEUP, mAutoWakeup);
		DataEditor.putInt(KEY_WIDGET_TYPE, mWidgetType);
		DataEditor.commit(); // Commit changes to storage
	}
}
