/*
 * Checks the message log screens against rows written straight through MessageLogDBAdapter.
 * openTab builds MessageLogTabView, takes the content intent of one tab by tag, and builds the
 * MessageLogView that tab would host from it. Rows are read only after populateItems has laid out
 * the list. Selections are made with touch mode off so setSelection holds, and menu actions are
 * fired with clickMenuItem. Results are checked through toasts, the latest alert dialog, the list
 * and fresh cursors. The tests also follow a logged message into SmsReader and check that the
 * number of stored messages is capped per direction.
 */
package ddd.hands.free.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class MessageLogTest extends AppTestBase {

    /**
     * Item ids the log view's options menu uses for delete and save.
     */
    private static final int MNU_DELETE = Menu.FIRST + 1;
    private static final int MNU_SAVE = Menu.FIRST + 3;
    private static final long EARLIER_DAY = 1583400000000L; // 05 Mar 2020

    private long todayAt(int hour, int minute) {
        // The date is today's, so the row label shows a clock time. Seconds and milliseconds stay
        // at the current values and do not change that label.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, hour);
        today.set(Calendar.MINUTE, minute);
        return today.getTimeInMillis();
    }

    private void log(String address, String text, long time, MessageStore.DIRECTION direction) {
        // Each call adds one SMS row for the given direction and time, and opens and closes its
        // own adapter.
        MessageLogDBAdapter log = new MessageLogDBAdapter(app);
        log.Open();
        log.Add(MessageStore.MSG_TYPE.SMS, address, "", "", text, time, direction, 0L);
        log.Close();
    }

    private Cursor logged(MessageStore.DIRECTION direction) {
        // The adapter is left open because the returned cursor reads through it. Each call queries
        // again, so deletions and moves show up.
        MessageLogDBAdapter log = new MessageLogDBAdapter(app);
        log.Open();
        return log.Get(direction);
    }

    /** The tab host's content intent for the tab, as the framework would start it. */
    private TabHost.TabSpec tab(MessageLogTabView tabs, String tag) {
        return ((ShadowTabHost) shadowOf(tabs.mTabHost)).getSpecByTag(tag);
    }

    private MessageLogView openTab(String tag, int caller) {
        // The caller extra selects the starting tab; with 1 the Received tab is current. The tab's
        // content intent carries MSG_LOG_TYPE, and the returned view is a separate activity built
        // from that intent.
        MessageLogTabView tabs = Robolectric.buildActivity(MessageLogTabView.class,
                new Intent().putExtra("MSG_LOG_VIEW_CALLER", caller)).setup().get();
        Intent content = shadowOf(tab(tabs, tag)).getContentAsIntent();
        return Robolectric.buildActivity(MessageLogView.class, content).setup().get();
    }

    private static ListView list(MessageLogView view) {
        ListView list = view.findViewById(R.id.lst_msg_log);
        // populateItems makes the ListView create its row views, so getChildCount and getChildAt
        // return the rows.
        shadowOf(list).populateItems();
        return list;
    }

    /** The options menu as it is about to be shown. */
    private static Menu shownMenu(Activity activity) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        // onPrepareOptionsMenu applies the per-screen visibility rules to the menu made at
        // creation, so isVisible checks match what the user would see.
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.img_msg_log_type)).getDrawable()).getCreatedFromResId();
    }

    /** Touch mode on: the user taps the screen; off: a trackball or d-pad moves the selection. */
    private static void touchMode(boolean on) {
        // In touch mode a ListView keeps no selected item. select turns touch mode off, and
        // nothingSelectedOrNothingLoggedSaysSo turns it on.
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(on);
    }

    private static ListView select(MessageLogView view, int position) {
        touchMode(false);
        ListView list = list(view);
        // After setSelection the list is laid out again. The assert stops the test early if the
        // selection did not take.
        list.setSelection(position);
        shadowOf(list).populateItems();
        assertEquals(position, list.getSelectedItemPosition());
        return list;
    }

    @Test
    public void tabsListMessagesNewestFirstAndOpenOneInTheViewer() {
        // The contact's number is stored with a dash but the log address has none, yet that row
        // shows the contact name. The number with no contact shows its raw address.
        addContact("Alice Smith", "555-0100", Phone.TYPE_MOBILE);
        log("5550100", "Old news", EARLIER_DAY, MessageStore.DIRECTION.Received);
        log("5550199", "Fresh news", todayAt(9, 5), MessageStore.DIRECTION.Received);
        log("5550100", "Sent one", todayAt(9, 6), MessageStore.DIRECTION.Sent);

        MessageLogTabView tabs = Robolectric.buildActivity(MessageLogTabView.class,
                new Intent().putExtra("MSG_LOG_VIEW_CALLER", 1)).setup().get();
        String[] tags = {"SentTab", "ReceivedTab", "SavedTab"};
        String[] labels = {"Sent", "Received", "Saved"};
        int[] icons = {R.drawable.img_sent_tab, R.drawable.img_received_tab, R.drawable.img_saved_tab};
        MessageStore.DIRECTION[] directions = {MessageStore.DIRECTION.Sent,
                MessageStore.DIRECTION.Received, MessageStore.DIRECTION.Saved};
        // With caller 1 the tab view opens on Received.
        assertEquals("ReceivedTab", tabs.mTabHost.getCurrentTabTag());
        // Each tab is checked in index order (Sent, Received, Saved) for its tag, label and icon.
        // Its content intent's MSG_LOG_TYPE must equal the direction's ordinal.
        for (int i = 0; i < tags.length; i++) {
            tabs.mTabHost.setCurrentTab(i);
            assertEquals(tags[i], tabs.mTabHost.getCurrentTabTag());
            ShadowTabHost.ShadowTabSpec spec = shadowOf(tab(tabs, tags[i]));
            assertEquals(labels[i], spec.getIndicatorLabel());
            assertEquals(icons[i], shadowOf(spec.getIndicatorIcon()).getCreatedFromResId());
            assertEquals(directions[i].ordinal(), spec.getContentAsIntent().getIntExtra("MSG_LOG_TYPE", -1));
        }

        MessageLogView received = openTab("ReceivedTab", 1);
        ListView rows = list(received);
        // Only the two Received rows appear, newest first. Today's 9:05 message comes before the
        // earlier-day one and shows "9:05AM"; the older row shows day and month instead of a time.
        assertEquals(2, rows.getChildCount());
        View newest = rows.getChildAt(0);
        assertEquals("5550199", text(newest, R.id.lbl_contact_name));
        assertEquals("Fresh news", text(newest, R.id.lbl_log_msg));
        assertEquals("9:05AM", text(newest, R.id.lbl_log_time));
        assertEquals(R.drawable.img_received, icon(newest));
        assertEquals("Alice Smith", text(rows.getChildAt(1), R.id.lbl_contact_name));
        assertEquals("05 Mar", text(rows.getChildAt(1), R.id.lbl_log_time));
        assertEquals(R.drawable.img_sent, icon(list(openTab("SentTab", 0)).getChildAt(0)));

        // Row 1 is the earlier-day message. The viewer first asks for a voice data check, which is
        // answered with CHECK_VOICE_DATA_PASS, and then the engine reports a successful init.
        shadowOf(rows).performItemClick(1);
        Intent open = shadowOf(received).getNextStartedActivity();
        assertEquals(SmsReader.class.getName(), open.getComponent().getClassName());
        SmsReader viewer = Robolectric.buildActivity(SmsReader.class, open).setup().get();
        shadowOf(viewer).receiveResult(shadowOf(viewer).getNextStartedActivityForResult().intent,
                TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Alice Smith", ((TextView) viewer.findViewById(R.id.lbl_sender_name)).getText().toString());
        assertEquals("Old news", ((TextView) viewer.findViewById(R.id.lbl_message_view)).getText().toString());
        // When opened from the log, the viewer hides next and speaks nothing, even though auto
        // read is on by default. The menu shows only the forward item; settings and logs are
        // hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_next).getVisibility());
        assertNull(shadowOf(engine).getLastSpokenText());
        Menu menu = shownMenu(viewer);
        assertFalse(menu.findItem(Menu.FIRST).isVisible());
        assertTrue(menu.findItem(Menu.FIRST + 1).isVisible());
        assertFalse(menu.findItem(Menu.FIRST + 2).isVisible());
    }

    @Test
    public void saveMovesTheSelectedMessageToSaved() {
        // Keep me is logged at 8:00 and Not me at 8:30. Rows are listed newest first, so position
        // 1 is Keep me.
        log("5550100", "Keep me", todayAt(8, 0), MessageStore.DIRECTION.Received);
        log("5550111", "Not me", todayAt(8, 30), MessageStore.DIRECTION.Received);
        MessageLogView received = openTab("ReceivedTab", 1);

        select(received, 1);
        shadowOf(received).clickMenuItem(MNU_SAVE);

        // After the move the toast confirms it, Received keeps only the other row, and the Saved
        // tab holds the message with its original received icon. Save is hidden on the Saved tab.
        assertEquals(app.getString(R.string.str_msg_moved_to_saved), ShadowToast.getTextOfLatestToast());
        ListView rows = list(received);
        assertEquals(1, rows.getChildCount());
        assertEquals("Not me", text(rows.getChildAt(0), R.id.lbl_log_msg));

        MessageLogView saved = openTab("SavedTab", 1);
        View row = list(saved).getChildAt(0);
        assertEquals("Keep me", text(row, R.id.lbl_log_msg));
        assertEquals(R.drawable.img_received, icon(row));
        Menu menu = shownMenu(saved);
        assertFalse(menu.findItem(MNU_SAVE).isVisible());
    }

    @Test
    public void deleteAsksThenRemovesTheSelectedRowOrKeepsIt() {
        // First is logged at 7:00 and Second at 7:30, so position 0 in the newest-first list is
        // Second.
        log("5550100", "First", todayAt(7, 0), MessageStore.DIRECTION.Sent);
        log("5550111", "Second", todayAt(7, 30), MessageStore.DIRECTION.Sent);
        MessageLogView sent = openTab("SentTab", 0);

        select(sent, 0);
        shadowOf(sent).clickMenuItem(MNU_DELETE);
        // The negative button cancels, and both rows stay in the database.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, logged(MessageStore.DIRECTION.Sent).getCount());

        select(sent, 0);
        shadowOf(sent).clickMenuItem(MNU_DELETE);
        // After selecting again and confirming, Second is gone and First remains, both in the
        // database and in the redrawn list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Cursor left = logged(MessageStore.DIRECTION.Sent);
        assertEquals(1, left.getCount());
        assertTrue(left.moveToFirst());
        assertEquals("First", left.getString(MessageLogDBAdapter.COLUMN_MESSAGE));
        assertEquals("First", text(list(sent).getChildAt(0), R.id.lbl_log_msg));
    }

    @Test
    public void nothingSelectedOrNothingLoggedSaysSo() {
        // In touch mode no row is selected, so Save and Delete each show the no-selection toast
        // and Delete opens no dialog.
        touchMode(true);
        log("5550100", "Only one", todayAt(6, 0), MessageStore.DIRECTION.Received);
        MessageLogView received = openTab("ReceivedTab", 1);
        shadowOf(received).clickMenuItem(MNU_SAVE);
        assertEquals(app.getString(R.string.str_no_log_selected), ShadowToast.getTextOfLatestToast());
        // The toast record is cleared between checks, so the Delete assertion cannot pass on the
        // Save toast.
        ShadowToast.reset();
        shadowOf(received).clickMenuItem(MNU_DELETE);
        assertEquals(app.getString(R.string.str_no_log_selected), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MessageLogView saved = openTab("SavedTab", 1);
        // An empty tab shows its placeholder label instead of the list and hides Delete from the
        // menu.
        assertEquals(View.VISIBLE, saved.findViewById(R.id.lbl_no_msg_log).getVisibility());
        assertEquals(View.GONE, saved.findViewById(R.id.lst_msg_log).getVisibility());
        Menu menu = shownMenu(saved);
        assertFalse(menu.findItem(MNU_DELETE).isVisible());
    }

    @Test
    public void atMostFiveMessagesAreKeptPerDirection() {
        // One Received row at time 1 is followed by six Sent rows at times 101 to 106. The test
        // expects five Sent rows with Sent 2 first, so the earliest Sent message is the one
        // removed. The Received row is untouched, which shows the limit is counted for each
        // direction separately.
        log("5550100", "Received stays", 1, MessageStore.DIRECTION.Received);
        for (int i = 1; i <= 6; i++) {
            log("5550100", "Sent " + i, 100 + i, MessageStore.DIRECTION.Sent);
        }
        Cursor sent = logged(MessageStore.DIRECTION.Sent);
        assertEquals(5, sent.getCount());
        assertTrue(sent.moveToFirst());
        assertEquals("Sent 2", sent.getString(MessageLogDBAdapter.COLUMN_MESSAGE));
        assertEquals(1, logged(MessageStore.DIRECTION.Received).getCount());
    }
}
