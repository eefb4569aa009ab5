/*
 * Holds one logged message in mutable public fields: type, direction, three addresses, name, text,
 * time and an extra long. The no-argument constructor and Clear set the same empty defaults. The
 * full constructor and Set assign every field except Name and log the values.
 */
package ddd.hands.free.widget;

import android.util.Log;

public class MessageStore {

	public enum MSG_TYPE {
		SMS, EMail, FaceBook, Twitter
	}

	/**
	 * MessageLogView stores and reads these as ordinals, so reordering the constants changes the
	 * meaning of existing rows.
	 */
	public enum DIRECTION {
		Initialized, Received, Sent, Saved
	}

	private static final String LOG_TAG = MessageStore.class
			.getSimpleName();

	public MessageStore() {

		MsgType = MSG_TYPE.SMS;
		Name = "";
		Address1 = "";
		Address2 = "";
		Address3 = "";
		Message = "";
		Time = 0;
		Direction = DIRECTION.Initialized;
		Extra = 0;
	}

	/**
	 * Name is not assigned here, so it stays null and is logged as null.
	 */
	public MessageStore(MSG_TYPE _MsgType, String _Address1, String _Address2,
			String _Address3, String _Message, long _Time,
			DIRECTION _Direction, long _Extra) {

		MsgType = _MsgType;
		Address1 = _Address1;
		Address2 = _Address2;
		Address3 = _Address3;
		Message = _Message;
		Time = _Time;
		Direction = _Direction;
		Extra = _Extra;

		Log.i(LOG_TAG, "Setting New Msg List Data : Name = " + Name
				+ " MsgType = " + MsgType + " Address1 = " + _Address1
				+ " Address2 = " + _Address2 + " Address3 = " + _Address3
				+ " Message = " + _Message + " Time = " + Time + " Direction = "
				+ _Direction.name() + " Extra = " + _Extra);
	}

	/**
	 * Overwrites the same fields as the full constructor, leaving Name unchanged.
	 */
	public void Set(MSG_TYPE _MsgType, String _Address1, String _Address2,
			String _Address3, String _Message, long _Time,
			DIRECTION _Direction, long _Extra) {
		MsgType = _MsgType;
		Address1 = _Address1;
		Address2 = _Address2;
		Address3 = _Address3;
		Message = _Message;
		Time = _Time;
		Direction = _Direction;
		Extra = _Extra;

		Log.i(LOG_TAG, "Setting New Msg List Data : Name = " + Name
				+ " MsgType = " + MsgType + " Address1 = " + _Address1
				+ " Address2 = " + _Address2 + " Address3 = " + _Address3
				+ " Message = " + _Message + " Time = " + _Time + " Direction = "
				+ _Direction.name() + " Extra = " + _Extra);
	}

	public void Clear() {

		Name = "";
		MsgType = MSG_TYPE.SMS;
		Address1 = "";
		Address2 = "";
		Address3 = "";
		Message = "";
		Time = 0;
		Direction = DIRECTION.Initialized;
		Extra = 0;
	}

	public MSG_TYPE MsgType;
	public DIRECTION Direction;

	public String Address1;
	public String Address2;
	public String Address3;
	public String Name;

	public String Message;

	public long Time;
	public long Extra;
}
