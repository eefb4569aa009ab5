/*
 * Shows the message log entries of one direction (received, sent or saved) as a list. Rows come
 * from MessageLogDBAdapter through a cursor and are copied into mMessageQ, which backs
 * MessageListAdapter. onCreate opens the database, reads the direction from the intent, and shows
 * either the empty label or the list; updateArray rebuilds the list from a requeried cursor after
 * each change and on resume. Save and Delete map the selected list position back to a cursor row
 * to get the record id, change the database, then refresh. The database adapter is opened in
 * onCreate and closed in onDestroy.
 */
package ddd.hands.free.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MessageLogView extends Activity {

	private static String LOG_TAG = MessageLogView.class.getSimpleName();

	/**
	 * Menu ids start at Menu.FIRST; onOptionsItemSelected switches on these values.
	 */
	private static final int MNU_READ = Menu.FIRST + 0;
	private static final int MNU_DELETE = Menu.FIRST + 1;
	private static final int MNU_FORWARD = Menu.FIRST + 2;
	private static final int MNU_SAVE = Menu.FIRST + 3;

	/**
	 * Direction whose records are listed, set once in onCreate from the MSG_LOG_TYPE extra; it
	 * drives the queries and hides Save on the Saved list.
	 */
	MessageStore.DIRECTION mType;
	/**
	 * List position last tapped or selected, -1 until then; HandleMessage removes the entry at
	 * this index.
	 */
	int mSelectedIndex = -1;
	Context mContext = null;
	/**
	 * Whether Delete and Save may be shown; it is false while the list is empty and is applied in
	 * onPrepareOptionsMenu.
	 */
	boolean mShowMenu = true;
	ListView lstMsgLog = null;
	TextView txtNoLog = null;
	AdapterView<?> mView = null;

	final int DELETE_MSG = 1;

	Cursor msgLogCursor = null;
	MessageLogDBAdapter msgLogDBAdapter = null;
	/**
	 * Records in list order, newest first; updateArray rebuilds it completely and mMsgLogAdap
	 * displays it.
	 */
	ArrayList<MessageStore> mMessageQ = null;

	MessageListAdapter mMsgLogAdap = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(LOG_TAG, "Started " + LOG_TAG);
		this.setContentView(R.layout.message_log_view);
		mContext = this.getBaseContext();
		mMessageQ = new ArrayList<MessageStore>();

		lstMsgLog = (ListView) findViewById(R.id.lst_msg_log);
		txtNoLog = (TextView) findViewById(R.id.lbl_no_msg_log);

		// A missing extra falls back to Sent; the int is an enum ordinal, so a value outside
		// DIRECTION's range makes the values() lookup throw.
		int msgLogType = getIntent().getIntExtra("MSG_LOG_TYPE",
				MessageStore.DIRECTION.Sent.ordinal());

		mType = MessageStore.DIRECTION.values()[msgLogType];

		msgLogDBAdapter = new MessageLogDBAdapter(this);

		// Must be opened before Count and Get are called; the Close in onDestroy pairs with it.
		msgLogDBAdapter.Open();

		int logCount = msgLogDBAdapter.Count(mType);

		Log.i(LOG_TAG, "Log Count = " + logCount);

		// With no rows, neither the adapter nor the cursor is created, so msgLogCursor stays null.
		// onResume tests it for that reason.
		if (logCount == 0) {
			txtNoLog.setVisibility(View.VISIBLE);
			lstMsgLog.setVisibility(View.GONE);
			mShowMenu = false;
		} else {
			mMsgLogAdap = new MessageListAdapter(mContext,
					android.R.layout.simple_list_item_1, mMessageQ);

			lstMsgLog.setAdapter(mMsgLogAdap);

			populateMessages();

			// A tap opens SmsReader in viewer mode with the tapped record's first address and
			// text; the position indexes mMessageQ directly because the adapter shows that list.
			lstMsgLog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					mSelectedIndex = position;

					Intent iRead = new Intent(MessageLogView.this,
							SmsReader.class);

					iRead.putExtra("MSG_ADDRESS",
							mMessageQ.get(position).Address1);
					iRead.putExtra("MSG_TEXT", mMessageQ.get(position).Message);

					iRead.putExtra(AppCommon.SMS_READER_TYPE,
							AppCommon.SmsReaderType.SMS_VIEWER.ordinal());
					startActivity(iRead);
				}
			});

			// Tracks keyboard or trackball selection; the menu actions read
			// lstMsgLog.getSelectedItemPosition rather than these fields.
			lstMsgLog.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					mSelectedIndex = position;
					mView = parent;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}
	}

	private void populateMessages() {
		msgLogCursor = msgLogDBAdapter.Get(mType);

		// The activity ties the cursor's life to its own, so the cursor is not closed here.
		startManagingCursor(msgLogCursor);

		Log.i(LOG_TAG, "msgLogCursor = " + msgLogCursor + " Count = "
				+ msgLogCursor.getCount());
		updateArray();
	}

	private void updateArray() {
		// Requerying reloads the rows so that changes made by Save or Delete appear before the
		// list is rebuilt.
		msgLogCursor.requery();

		// Clearing first stops repeated refreshes from appending duplicate entries.
		mMessageQ.clear();

		if (msgLogCursor.moveToFirst()) {
			do {
				int Id = msgLogCursor.getInt(MessageLogDBAdapter.COLUMN_ID);

				Log.i(LOG_TAG, "Id = " + Id);

				int MsgType = (int) msgLogCursor.getLong(MessageLogDBAdapter.COLUMN_MSG_TYPE);
				String Address1 = msgLogCursor.getString(MessageLogDBAdapter.COLUMN_ADDRESS1);
				String Address2 = msgLogCursor.getString(MessageLogDBAdapter.COLUMN_ADDRESS2);
				String Address3 = msgLogCursor.getString(MessageLogDBAdapter.COLUMN_ADDRESS3);
				String Message = msgLogCursor.getString(MessageLogDBAdapter.COLUMN_MESSAGE);
				long Time = msgLogCursor.getLong(MessageLogDBAdapter.COLUMN_TIMESTAMP);
				int Type = (int) msgLogCursor.getLong(MessageLogDBAdapter.COLUMN_TYPE);
				long Extra = msgLogCursor.getLong(MessageLogDBAdapter.COLUMN_EXTRA);

				// The stored integers are used as enum ordinals, so a value beyond MSG_TYPE's or
				// DIRECTION's range would throw here.
				MessageStore mMsgLog = new MessageStore(
						MessageStore.MSG_TYPE.values()[MsgType], Address1,
						Address2, Address3, Message, Time,
						MessageStore.DIRECTION.values()[Type], Extra);

				// Newest record first: list position is the reverse of the cursor position
				mMessageQ.add(0, mMsgLog);

			} while (msgLogCursor.moveToNext());

			txtNoLog.setVisibility(View.GONE);
			lstMsgLog.setVisibility(View.VISIBLE);
			mShowMenu = true;
		} else {
			txtNoLog.setVisibility(View.VISIBLE);
			lstMsgLog.setVisibility(View.GONE);
			mShowMenu = false;
		}

		// The adapter must be notified after mMessageQ changes, or the ListView keeps showing the
		// old rows.
		mMsgLogAdap.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The cursor is null when onCreate found no rows, so there is no cursor or adapter to
		// refresh.
		if (msgLogCursor != null) {
			updateArray();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (msgLogDBAdapter != null) {
			msgLogDBAdapter.Close();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Read is added but disabled and hidden.
		MenuItem mnuRead = menu.add(0, MNU_READ, 0, R.string.str_read);
		mnuRead.setIcon(R.drawable.img_read);
		mnuRead.setShortcut('0', 'r');
		mnuRead.setEnabled(false);
		mnuRead.setVisible(false);

		MenuItem mnuDelete = menu.add(0, MNU_DELETE, 0, R.string.str_delete);
		mnuDelete.setIcon(R.drawable.img_delete);
		mnuDelete.setShortcut('1', 'd');

		MenuItem mnuForward = menu.add(0, MNU_FORWARD, 0, R.string.str_forward);
		mnuForward.setIcon(R.drawable.img_forward);
		mnuForward.setShortcut('2', 'f');
		mnuForward.setEnabled(false);
		mnuForward.setVisible(false);

		MenuItem mnuSave = menu.add(0, MNU_SAVE, 0, R.string.str_small_save);
		mnuSave.setIcon(R.drawable.img_save);
		mnuSave.setShortcut('3', 's');
		// Save is disabled and hidden on the Saved list, whose records are already saved.
		mnuSave.setEnabled(mType != MessageStore.DIRECTION.Saved);
		mnuSave.setVisible(mType != MessageStore.DIRECTION.Saved);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Only enabled items follow mShowMenu, so Read and Forward stay hidden, while Delete, and
		// Save outside the Saved list, show only when the list has entries.
		for (int iMenuIndex = 0; iMenuIndex < menu.size(); iMenuIndex++) {
			MenuItem mnuItem = menu.getItem(iMenuIndex);

			if (mnuItem.isEnabled()) {
				mnuItem.setVisible(mShowMenu);
			}
		}

		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bStatus = false;

		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case MNU_READ: {
			Log.i(LOG_TAG, "Read Pressed");

			Intent iRead = new Intent(this, SmsReader.class);
			startActivity(iRead);

			bStatus = true;
			break;
		}

		case MNU_DELETE: {
			Log.i(LOG_TAG, "Delete Pressed");

			// This uses the list's current selection, not the last tap; with no selection,
			// INVALID_POSITION leads to the toast.
			int itemIndex = lstMsgLog.getSelectedItemPosition();

			if (itemIndex != AdapterView.INVALID_POSITION) {
				ConfirmAndDelete();
			} else {
				String mError = getString(R.string.str_no_log_selected);
				Toast.makeText(MessageLogView.this, mError, Toast.LENGTH_SHORT)
						.show();
			}

			bStatus = true;
			break;
		}
		// Forward only logs and consumes the event.
		case MNU_FORWARD: {
			Log.i(LOG_TAG, "Forward Pressed");
			bStatus = true;
			break;
		}

		case MNU_SAVE: {
			Log.i(LOG_TAG, "Save Pressed");

			int itemIndex = lstMsgLog.getSelectedItemPosition();

			if (itemIndex != AdapterView.INVALID_POSITION) {

				// mMessageQ holds the cursor rows in reverse, so list position p is cursor
				// position size-1-p; with 5 records, list position 0 (the newest) maps to cursor
				// position 4.
				int selectIndex = (mMessageQ.size() - 1) - itemIndex;
				Log.i(LOG_TAG, "selectIndex = " + selectIndex + " itemIndex = "
						+ itemIndex);

				msgLogCursor.moveToPosition(selectIndex);
				int RowIndex = msgLogCursor.getInt(MessageLogDBAdapter.COLUMN_ID);

				// The record moves to the Saved direction, and its extra column keeps mType's
				// ordinal, the direction it is moved from.
				msgLogDBAdapter.setRecord(RowIndex, MessageLogDBAdapter.KEY_TYPE,
						MessageStore.DIRECTION.Saved.ordinal());
				msgLogDBAdapter.setRecord(RowIndex, MessageLogDBAdapter.KEY_EXTRA, mType.ordinal());

				// Requeries and rebuilds so the list and cursor positions agree again.
				updateArray();

				String mMsg = getString(R.string.str_msg_moved_to_saved);
				Toast.makeText(MessageLogView.this, mMsg, Toast.LENGTH_SHORT)
						.show();
			} else {
				String mError = getString(R.string.str_no_log_selected);
				Toast.makeText(MessageLogView.this, mError, Toast.LENGTH_SHORT)
						.show();
			}

			bStatus = true;
			break;
		}

		default:
			break;
		}

		// Returns true for the three handled ids and false for any other id.
		return bStatus;
	}

	/**
	 * Asks for confirmation first; only Ok deletes, and it reads the list selection at the moment
	 * it is pressed.
	 */
	private void ConfirmAndDelete() {
		String strTitle = "Delete confirmation";
		String strMessage = "Selected log will be deleted";
		String strButton1 = "Ok";
		String strButton2 = "Cancel";

		AlertDialog.Builder confirmDiag = new AlertDialog.Builder(this);

		confirmDiag.setTitle(strTitle);
		confirmDiag.setMessage(strMessage);

		confirmDiag.setPositiveButton(strButton1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						int itemIndex = lstMsgLog.getSelectedItemPosition();

						if (itemIndex != AdapterView.INVALID_POSITION) {

							// Uses the same reverse mapping as Save; for example, with 3 records,
							// list position 2 maps to cursor position 0.
							int selectIndex = (mMessageQ.size() - 1)
									- itemIndex;
							Log.i(LOG_TAG, "selectIndex = " + selectIndex
									+ " itemIndex = " + itemIndex);

							msgLogCursor.moveToPosition(selectIndex);
							int RowIndex = msgLogCursor.getInt(MessageLogDBAdapter.COLUMN_ID);

							// Deletes by database id; updateArray then requeries so the list and
							// cursor match again.
							msgLogDBAdapter.Remove(RowIndex);

							updateArray();
						} else {
							String mError = getString(R.string.str_no_log_selected);
							Toast.makeText(MessageLogView.this, mError,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		confirmDiag.setNegativeButton(strButton2,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Do Nothing
					}
				});

		confirmDiag.setCancelable(true);
		confirmDiag.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Do Nothing
			}
		});
		confirmDiag.show();
	}

	// Forwards handler messages to HandleMessage.
	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HandleMessage(msg.what);
		}
	};

	/**
	 * DELETE_MSG drops the entry at mSelectedIndex from mMessageQ without touching the database,
	 * and shows the empty label once nothing is left; other values are ignored.
	 */
	public void HandleMessage(int mMessage) {
		Log.d(LOG_TAG, "Message = " + mMessage);

		switch (mMessage) {
		case DELETE_MSG: {
			mMessageQ.remove(mSelectedIndex);
			if (mMsgLogAdap != null) {
				mMsgLogAdap.notifyDataSetChanged();
			}

			if (mMessageQ.size() == 0) {
				txtNoLog.setVisibility(View.VISIBLE);
				lstMsgLog.setVisibility(View.GONE);
				mShowMenu = false;
			}

			break;
		}

		default:
			break;
		}
	}
}
