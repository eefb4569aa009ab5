/*
 * Drives VoiceSmsCapture under Robolectric from a set recipient to a sent, logged message, and
 * checks its dictation, editing, undo and redo, zoom, menus and error exits. start() sets the
 * recipient and clears the SMS shadow's record of the last send before each launch. That lets
 * lastSent() and assertLoggedAsSent check only what the current activity did: the destination and
 * parts handed to SmsManager, and the newest Sent row in the message log.
 */
package ddd.hands.free.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class VoiceSmsCaptureTest extends AppTestBase {

    private VoiceSmsCapture start(Intent intent) {
        // Clearing this record is what makes lastSent() return null when an activity sends
        // nothing, which the discard case relies on.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        // The number is stored without separators, shown on screen as "555-0100" and sent to as
        // "5550100".
        ReceiverInformation.GetInstance().Set("Alice Smith", "5550100");
        return Robolectric.buildActivity(VoiceSmsCapture.class, intent).setup().get();
    }

    private static String message(Activity capture) {
        return ((EditText) capture.findViewById(R.id.lbl_message_view)).getText().toString();
    }

    private static String click(Activity capture, int id) {
        capture.findViewById(id).performClick();
        return message(capture);
    }

    private ShadowSmsManager.TextMultipartParams lastSent() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    private void assertLoggedAsSent(String text) {
        MessageLogDBAdapter log = new MessageLogDBAdapter(app);
        log.Open();
        Cursor sent = log.Get(MessageStore.DIRECTION.Sent);
        // The last row of the Sent cursor is taken to be the message just sent.
        assertTrue(sent.moveToLast());
        assertEquals("5550100", sent.getString(MessageLogDBAdapter.COLUMN_ADDRESS1));
        assertEquals(text, sent.getString(MessageLogDBAdapter.COLUMN_MESSAGE));
        sent.close();
        log.Close();
    }

    @Test
    public void dictatedPartsAreEditedZoomedAndSent() {
        registerRecognizer();
        VoiceSmsCapture capture = start(new Intent());
        assertEquals("Alice Smith", ((TextView) capture.findViewById(R.id.lbl_receiver_name)).getText().toString());
        assertEquals("555-0100", ((TextView) capture.findViewById(R.id.lbl_receiver_number)).getText().toString());

        answerSpeech(capture, "Running late. ");
        assertEquals("Running late. ", message(capture));
        // Append makes the next dictation follow the current text instead of replacing it.
        click(capture, R.id.btn_append);
        answerSpeech(capture, "See you at eight.");
        assertEquals("Running late. See you at eight.", message(capture));

        EditText text = capture.findViewById(R.id.lbl_message_view);
        float density = app.getResources().getDisplayMetrics().density;
        click(capture, R.id.btn_zoom_in);
        // The sizes are given in sp and compared in pixels, with half a pixel of tolerance: zoom
        // in must reach 30 and zoom out must come back to 20.
        assertEquals(30 * density, text.getTextSize(), 0.5);
        click(capture, R.id.btn_zoom_out);
        assertEquals(20 * density, text.getTextSize(), 0.5);

        // The phrase is 31 characters, so six copies make 186, more than a single GSM message
        // holds; divideMessage therefore gives several parts, as the check below confirms.
        String whole = "Running late. See you at eight.".repeat(6);
        text.setText(whole);
        click(capture, R.id.btn_send);

        assertEquals("5550100", lastSent().getDestinationAddress());
        // The parts are compared with SmsManager's own split of the same text, so the app must
        // send the message whole through the multipart call.
        assertEquals(SmsManager.getDefault().divideMessage(whole), lastSent().getParts());
        assertTrue(lastSent().getParts().size() > 1);
        assertEquals(app.getString(R.string.str_sms_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(capture.isFinishing());
        assertLoggedAsSent(whole);
    }

    @Test
    public void typedMessageIsSent() {
        saveSettings(true, true, false, true);
        VoiceSmsCapture capture = start(new Intent());
        EditText text = capture.findViewById(R.id.lbl_message_view);
        assertTrue(text.isEnabled());
        // With these settings the message starts out editable and the voice controls are hidden.
        assertEquals(View.GONE, capture.findViewById(R.id.ctl_sms1).getVisibility());

        text.setText("On my way");
        click(capture, R.id.btn_send);

        assertEquals("5550100", lastSent().getDestinationAddress());
        assertEquals(Arrays.asList("On my way"), lastSent().getParts());
        assertTrue(capture.isFinishing());
        assertLoggedAsSent("On my way");
    }

    @Test
    public void handedInTextStartsEditableWithoutVoiceControls() {
        registerRecognizer();
        VoiceSmsCapture capture = start(new Intent().putExtra(AppCommon.INPUT_MESSAGE, "Forwarded text"));
        assertEquals("Forwarded text", message(capture));
        assertTrue(capture.findViewById(R.id.lbl_message_view).isEnabled());
        assertEquals(View.GONE, capture.findViewById(R.id.ctl_sms1).getVisibility());
        // Handed-in text starts no speech request at all.
        assertNull(shadowOf(capture).getNextStartedActivityForResult());
    }

    @Test
    public void undoRedoAndInsertKeepTheirBounds() {
        registerRecognizer();
        VoiceSmsCapture capture = start(new Intent());
        // Trace: "a", then "b" is appended ("ab"), and undo gives "a". Appending "c" gives "ac",
        // and redo puts the undone "b" back after it ("acb"). A second redo has nothing left and
        // changes nothing.
        answerSpeech(capture, "a");
        click(capture, R.id.btn_append);
        answerSpeech(capture, "b");

        assertEquals("a", click(capture, R.id.btn_undo_last));
        click(capture, R.id.btn_append);
        answerSpeech(capture, "c");
        assertEquals("ac", message(capture));
        assertEquals("acb", click(capture, R.id.btn_redo_last));
        assertEquals("acb", click(capture, R.id.btn_redo_last));

        // The three parts a, c and b are undone one by one to "". A fourth undo stays at "" and a
        // redo brings back only "a".
        click(capture, R.id.btn_undo_last);
        click(capture, R.id.btn_undo_last);
        click(capture, R.id.btn_undo_last);
        assertEquals("", click(capture, R.id.btn_undo_last));
        assertEquals("a", click(capture, R.id.btn_redo_last));

        click(capture, R.id.btn_append);
        // A cancelled dictation after append leaves the text as it was.
        answer(capture, Activity.RESULT_CANCELED, null);
        assertEquals("a", message(capture));
    }

    @Test
    public void mistakesCloseWithTheirMessage() {
        // This launch bypasses start(), so no recipient is set, and the activity must close with
        // the select contact toast.
        VoiceSmsCapture noRecipient = Robolectric.buildActivity(VoiceSmsCapture.class).setup().get();
        assertTrue(noRecipient.isFinishing());
        assertEquals(app.getString(R.string.str_select_valid_contact), ShadowToast.getTextOfLatestToast());

        ReceiverInformation.GetInstance().Set("Someone", "not a number!");
        VoiceSmsCapture badNumber = Robolectric.buildActivity(VoiceSmsCapture.class).setup().get();
        assertTrue(badNumber.isFinishing());

        // start() now sets a valid recipient, but no recognizer is registered yet.
        VoiceSmsCapture noRecognizer = start(new Intent());
        assertTrue(noRecognizer.isFinishing());
        assertEquals(app.getString(R.string.str_error_no_speech_to_text), ShadowToast.getTextOfLatestToast());

        registerRecognizer();
        VoiceSmsCapture discarded = start(new Intent());
        answerSpeech(discarded, "never mind");
        click(discarded, R.id.btn_discard);
        assertTrue(discarded.isFinishing());
        assertNull(lastSent());
    }

    @Test
    public void menusOpenLogsAndSettingsAfterTheWarning() {
        registerRecognizer();
        VoiceSmsCapture capture = start(new Intent());
        answerSpeech(capture, "draft");

        // The second menu item opens the message log at once, with caller extra 0.
        shadowOf(capture).clickMenuItem(android.view.Menu.FIRST + 1);
        Intent logs = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(MessageLogTabView.class.getName(), logs.getComponent().getClassName());
        assertEquals(0, logs.getIntExtra("MSG_LOG_VIEW_CALLER", -1));

        shadowOf(capture).clickMenuItem(android.view.Menu.FIRST);
        // The first menu item starts nothing until the warning's positive button is pressed;
        // idle() runs the work that this press posts.
        assertNull(shadowOf(capture).peekNextStartedActivityForResult());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(capture.isFinishing());
        // The intent handed back names the settings screen, and a RESULT_OK from it closes the SMS
        // screen.
        Intent settings = answer(capture, Activity.RESULT_OK, new Intent());
        assertEquals(WidgetConfig.class.getName(), settings.getComponent().getClassName());
        assertTrue(capture.isFinishing());
    }
}
