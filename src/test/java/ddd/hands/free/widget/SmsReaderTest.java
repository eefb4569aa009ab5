/*
 * Exercises the SMS receive path and the SmsReader screen. receive encodes each text part as a raw
 * SMS-DELIVER PDU and sends the platform's SMS_RECEIVED broadcast with them. The tests then check
 * the MessageBox queue, the received log and which activity started. startReader builds a reader
 * and answers its voice-data check. engineReady fires the init callback of the latest
 * TextToSpeech, and the tests call it after startReader before they check spoken text. Other tests
 * cover walking the queue, putting a message back at the head, reply and forward through the
 * ReceiverInformation recipient, and the menu items.
 */
package ddd.hands.free.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

public class SmsReaderTest extends AppTestBase {

    /**
     * Ids of the reader's options menu items: settings, forward and logs.
     */
    private static final int MNU_SETTINGS = android.view.Menu.FIRST;
    private static final int MNU_FORWARD = android.view.Menu.FIRST + 1;
    private static final int MNU_LOGS = android.view.Menu.FIRST + 2;

    /** A GSM SMS-DELIVER PDU from a national number, 7-bit text, as the phone hands it on. */
    private static byte[] deliverPdu(String from, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The length byte is the digit count of from, written before padding, so a pad digit is
        // never counted.
        pdu.write(from.length());
        pdu.write(0x81);
        // An odd digit count gets a trailing F so every byte holds two digits.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written with its digits swapped. For example, "5550100" becomes
            // "5550100F", which gives the bytes 0x55, 0x05, 0x01 and 0xF0.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        // The same fixed seven bytes go into every PDU here.
        pdu.write(new byte[] {0x62, 0x21, 0x61, 0x01, 0x03, 0x00, 0x00}, 0, 7);
        // The packed result begins with its septet count, so no separate length byte is written
        // before the text.
        byte[] userData = GsmAlphabet.stringToGsm7BitPacked(text);
        pdu.write(userData, 0, userData.length);
        return pdu.toByteArray();
    }

    private void receive(String from, String... parts) throws Exception {
        // Each part becomes its own PDU from the same sender, sent in one broadcast like a
        // multipart message. The tests expect the parts to be joined in order.
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = deliverPdu(from, parts[i]);
        }
        // The action string and the "pdus" extra are the ones the platform uses for incoming SMS.
        // idle lets the receiver finish before the test asserts.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus));
        idle();
    }

    private Cursor receivedLog() {
        // The adapter stays open because the cursor reads through it, so callers close the cursor.
        MessageLogDBAdapter log = new MessageLogDBAdapter(app);
        log.Open();
        return log.Get(MessageStore.DIRECTION.Received);
    }

    private SmsReader startReader() {
        // setup starts the voice-data check request. answer removes it and replies
        // CHECK_VOICE_DATA_PASS.
        SmsReader reader = Robolectric.buildActivity(SmsReader.class).setup().get();
        answer(reader, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        return reader;
    }

    /** The engine reports it is ready, as the device's engine does. */
    private static ShadowTextToSpeech engineReady() {
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(engine);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void receivedSmsIsQueuedLoggedAndOpensTheReader() throws Exception {
        // Two parts, "Call me " and "when you land", are joined into one queued message. The
        // trailing space in the first part keeps the words apart, and one log row and one reader
        // start are expected.
        receive("5550100", "Call me ", "when you land");

        assertEquals(1, MessageBox.GetInstance().Count());
        TextMessage queued = MessageBox.GetInstance().SmsBox.get(0);
        assertEquals("5550100", queued.mAddress);
        assertEquals("Call me when you land", queued.mMessage);
        Cursor log = receivedLog();
        // moveToLast reads the row added last.
        assertTrue(log.moveToLast());
        assertEquals("5550100", log.getString(MessageLogDBAdapter.COLUMN_ADDRESS1));
        assertEquals("Call me when you land", log.getString(MessageLogDBAdapter.COLUMN_MESSAGE));
        log.close();
        assertEquals(SmsReader.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetOffSkipsReceivedSms() throws Exception {
        // With the widget off, the SMS is neither queued nor logged, and no activity starts.
        saveSettings(true, false, false, false);
        receive("5550100", "Ignored");

        assertEquals(0, MessageBox.GetInstance().Count());
        Cursor log = receivedLog();
        assertEquals(0, log.getCount());
        log.close();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void readerShowsTheSenderAndReadsAloud() {
        // The queued address has no dash, yet the reader shows the contact's name and its stored
        // dashed number. The saved size of 30 appears as 30 × density pixels.
        addContact("Alice Smith", "555-0100", Phone.TYPE_MOBILE);
        WidgetSettings.GetInstance().mTextSize = 30;
        WidgetSettings.GetInstance().Save();
        MessageBox.GetInstance().Add("5550100", "Dinner at eight");
        SmsReader reader = startReader();

        assertEquals("Alice Smith", text(reader, R.id.lbl_sender_name));
        assertEquals("555-0100", text(reader, R.id.lbl_sender_number));
        assertEquals("Dinner at eight", text(reader, R.id.lbl_message_view));
        TextView message = reader.findViewById(R.id.lbl_message_view);
        float density = app.getResources().getDisplayMetrics().density;
        assertEquals(30 * density, message.getTextSize(), 0.5);

        ShadowTextToSpeech engine = engineReady();
        // While speaking, the button reads Stop and reply and next are disabled. Once the looper
        // drains, the button reads Read again and both are enabled.
        assertEquals("Dinner at eight", engine.getLastSpokenText());
        assertEquals("Stop", text(reader, R.id.btn_read));
        assertFalse(reader.findViewById(R.id.btn_reply).isEnabled());
        assertFalse(reader.findViewById(R.id.btn_next).isEnabled());
        idle();
        assertEquals("Read", text(reader, R.id.btn_read));
        assertTrue(reader.findViewById(R.id.btn_reply).isEnabled());
        assertTrue(reader.findViewById(R.id.btn_next).isEnabled());

        // Zooming in and then out moves the size from 30 to 40 and back to 30.
        reader.findViewById(R.id.btn_zoom_in).performClick();
        assertEquals(40 * density, message.getTextSize(), 0.5);
        reader.findViewById(R.id.btn_zoom_out).performClick();
        assertEquals(30 * density, message.getTextSize(), 0.5);
    }

    @Test
    public void withoutAutoReadNothingIsSpokenUntilRead() {
        // With auto read off, init speaks nothing. An address with no contact shows
        // str_unknown_sender, and pressing Read speaks the message and switches the label to Stop.
        saveSettings(false, true, false, false);
        MessageBox.GetInstance().Add("5550111", "Quiet please");
        SmsReader reader = startReader();

        ShadowTextToSpeech engine = engineReady();
        assertNull(engine.getLastSpokenText());
        assertEquals(app.getString(R.string.str_unknown_sender), text(reader, R.id.lbl_sender_name));
        ((Button) reader.findViewById(R.id.btn_read)).performClick();
        assertEquals("Quiet please", engine.getLastSpokenText());
        assertEquals("Stop", text(reader, R.id.btn_read));
    }

    @Test
    public void nextGoesThroughTheQueueAndAnEmptyQueueCloses() {
        MessageBox.GetInstance().Add("5550100", "First");
        MessageBox.GetInstance().Add("5550111", "Second");
        MessageBox.GetInstance().Add("5550122", "Third");
        // Three messages are queued and the first reader takes First. Next finishes it and starts
        // another reader, which takes Second.
        ActivityController<SmsReader> first = Robolectric.buildActivity(SmsReader.class).setup();
        SmsReader reader = first.get();
        assertEquals("First", text(reader, R.id.lbl_message_view));

        reader.findViewById(R.id.btn_next).performClick();
        assertTrue(reader.isFinishing());
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(SmsReader.class.getName(), next.getComponent().getClassName());
        SmsReader second = Robolectric.buildActivity(SmsReader.class, next).setup().get();
        assertEquals("Second", text(second, R.id.lbl_message_view));
        // The first reader goes away after the second has opened; it opens no other reader.
        shadowOf(reader).clearNextStartedActivities();
        first.pause().stop().destroy();
        assertNull(shadowOf(reader).getNextStartedActivity());
        // Get still returns Third, so tearing down the first reader did not take a message from
        // the queue.
        assertEquals("Third", MessageBox.GetInstance().Get().mMessage);

        // An empty queue makes the reader finish at once with str_no_new_message.
        SmsReader empty = Robolectric.buildActivity(SmsReader.class).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(app.getString(R.string.str_no_new_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interruptedReadPutsTheMessageBackAtTheHead() {
        MessageBox box = MessageBox.GetInstance();
        box.Add("5550100", "First");
        box.Add("5550111", "Second");
        // FetchCancel returns the last fetched message to the head, ahead of Second and ahead of
        // Third, which was added after the fetch. assertSame shows it is the same object.
        TextMessage first = box.Get();
        box.Add("5550122", "Third");
        box.FetchCancel();
        assertSame(first, box.Get());
        assertEquals("Second", box.Get().mMessage);
    }

    @Test
    public void replySetsTheSenderAsRecipientAndOpensCompose() {
        addContact("Alice Smith", "555-0100", Phone.TYPE_MOBILE);
        MessageBox.GetInstance().Add("5550100", "Are you there?");
        SmsReader reader = startReader();

        // Reply sets the recipient to the sender's contact name and stored number, broadcasts
        // contact-selected for the widget, and opens VoiceSmsCapture.
        reader.findViewById(R.id.btn_reply).performClick();

        assertEquals("Alice Smith", ReceiverInformation.GetInstance().Name);
        assertEquals("555-0100", ReceiverInformation.GetInstance().Number);
        assertEquals(HandsFreeTexting.ACTION_WIDGET_CONTACT_SELECTED,
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(VoiceSmsCapture.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forwardChoosesARecipientThenComposesWithTheText() {
        // The recognizer has to resolve for VoiceContactCapture to run. The only contact has a
        // home number.
        registerRecognizer();
        addContact("Bob Jones", "555-0199", Phone.TYPE_HOME);
        MessageBox.GetInstance().Add("5550100", "Pass this on");
        SmsReader reader = startReader();

        shadowOf(reader).clickMenuItem(MNU_FORWARD);
        // peek leaves the request in the reader's queue for the answer call below, and the capture
        // screen is built from that same intent.
        Intent contactRequest = shadowOf(reader).peekNextStartedActivityForResult().intent;
        assertEquals(VoiceContactCapture.class.getName(), contactRequest.getComponent().getClassName());
        VoiceContactCapture capture = Robolectric.buildActivity(VoiceContactCapture.class, contactRequest).setup().get();
        answerSpeech(capture, "bob");
        // The reader's request is answered with RESULT_CANCELED, yet compose still opens with the
        // message text. The recipient's number is the one the capture screen chose from the spoken
        // name.
        answer(reader, Activity.RESULT_CANCELED, null);

        Intent compose = shadowOf(reader).getNextStartedActivity();
        assertEquals(VoiceSmsCapture.class.getName(), compose.getComponent().getClassName());
        assertEquals("Pass this on", compose.getStringExtra(AppCommon.INPUT_MESSAGE));
        assertEquals("555-0199", ReceiverInformation.GetInstance().Number);
    }

    @Test
    public void menusOpenLogsOnTheReceivedTabAndSettings() {
        MessageBox.GetInstance().Add("5550100", "Hello");
        SmsReader reader = startReader();

        // Logs opens the tab view with caller 1, which the tab view treats as Received. Settings
        // opens WidgetConfig.
        shadowOf(reader).clickMenuItem(MNU_LOGS);
        Intent logs = shadowOf(reader).getNextStartedActivity();
        assertEquals(MessageLogTabView.class.getName(), logs.getComponent().getClassName());
        assertEquals(1, logs.getIntExtra("MSG_LOG_VIEW_CALLER", -1));
        shadowOf(reader).clickMenuItem(MNU_SETTINGS);
        assertEquals(WidgetConfig.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }
}
