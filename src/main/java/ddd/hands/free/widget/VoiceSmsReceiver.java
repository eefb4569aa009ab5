/*
 * Handles each incoming SMS broadcast and stops early unless the stored auto-open setting is on
 * and the intent carries the SMS-received action. It then joins the bodies of every PDU in the
 * broadcast into one message text and takes the sender and timestamp from the first PDU only. The
 * result goes into the in-memory MessageBox and is written to the message log database as a
 * received SMS. Finally it opens the SmsReader screen.
 */
package ddd.hands.free.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class VoiceSmsReceiver extends BroadcastReceiver {

	private static final String VOICE_SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private static final String LOG_TAG = VoiceSmsReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent mIntent) {
		// Get Settings
		SharedPreferences mPrefWidgetSettings = context.getSharedPreferences(
				AppCommon.WIDGET_CONFIG_STORAGE, Context.MODE_PRIVATE);
		// Setup must come before Read, because Read uses the preferences that Setup stores in the
		// shared singleton.
		WidgetSettings mSettings = WidgetSettings.GetInstance();
		mSettings.Setup(mPrefWidgetSettings);
		mSettings.Read();

		if (mSettings.mAutoOpen == false) {
			Log.i(LOG_TAG, "Skipping SMS Reading");
			return;
		}

		if (mIntent == null)
			return;
		if (mIntent.getAction() == null)
			return;

		// The comparison ignores case, so the action must match the SMS-received action apart from
		// letter case.
		if (VOICE_SMS_RECEIVED_ACTION.compareToIgnoreCase(mIntent.getAction()) != 0) {
			return;
		}

		// ---get the SMS message passed in---
		Bundle bundle = mIntent.getExtras();
		// A long SMS arrives as several PDUs under the "pdus" extra, one raw byte array each, and
		// each is decoded separately.
		Object[] pduArray = (Object[]) bundle.get("pdus");
		SmsMessage[] messages = new SmsMessage[pduArray.length];
		String mRxMessage = "";
		String mRxAddress = "";
		long mRxTime = 0;
		// With three PDUs carrying "Hel", "lo " and "there", the loop builds "Hello there" in
		// arrival order.
		for (int i = 0; i < pduArray.length; i++) {
			Log.i(LOG_TAG, "pduArray.length=" + pduArray.length);
			messages[i] = SmsMessage.createFromPdu((byte[]) pduArray[i]);
			mRxMessage += messages[i].getMessageBody();
			// All parts of one broadcast come from one sender, so only the first part's address
			// and time are kept.
			if (i == 0) {
				mRxAddress = messages[i].getOriginatingAddress();
				mRxTime = messages[i].getTimestampMillis();
				Log.i(LOG_TAG, "SMS Message Received from " + messages[i].getOriginatingAddress());
			}
		}

		MessageBox mBox = MessageBox.GetInstance();
		mBox.Add(mRxAddress, mRxMessage);
		MessageLogDBAdapter msgLogDBAdapter = new MessageLogDBAdapter(context);

		// The adapter must be opened before Add and is closed right after, so the database is held
		// only for this one insert.
		msgLogDBAdapter.Open();
		msgLogDBAdapter.Add(MessageStore.MSG_TYPE.SMS, mRxAddress, "", "", mRxMessage,
				mRxTime, MessageStore.DIRECTION.Received, 0);
		msgLogDBAdapter.Close();
		Intent mNotifyViewer = new Intent(context, SmsReader.class);
		// A receiver's context is not an Activity, so Android requires a new task flag to start an
		// activity from it.
		mNotifyViewer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mNotifyViewer);
	}
}
