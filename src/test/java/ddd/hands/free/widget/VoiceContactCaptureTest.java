/*
 * Drives VoiceContactCapture under Robolectric through each way a text recipient gets chosen and
 * through the failures that close the screen. The ways are a spoken name that matches one contact,
 * a name that matches several contacts followed by a list of their numbers, and a contact picked
 * from the phone's picker. Each test fills contacts through the base class helpers and starts the
 * activity with start(). It then feeds it a speech or picker result. Finally it checks the
 * ReceiverInformation singleton, the selection broadcast and whether the activity is finishing.
 */
package ddd.hands.free.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VoiceContactCaptureTest extends AppTestBase {

    private VoiceContactCapture start() {
        return Robolectric.buildActivity(VoiceContactCapture.class).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity activity) {
        ListView list = activity.findViewById(R.id.lst_contact);
        // Under Robolectric a ListView builds no rows until populateItems runs, so without it
        // getChildCount would be 0 and getChildAt would return null.
        shadowOf(list).populateItems();
        return list;
    }

    /** The recipient is set, the widget is told, and the screen closes. */
    private void assertRecipientChosen(Activity capture, String name, String number) {
        assertEquals(name, ReceiverInformation.GetInstance().Name);
        assertEquals(number, ReceiverInformation.GetInstance().Number);
        boolean told = false;
        // Every broadcast sent so far is scanned, and one with the selection action is enough,
        // whatever else was sent before it.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= HandsFreeTexting.ACTION_WIDGET_CONTACT_SELECTED.equals(sent.getAction());
        }
        assertTrue(told);
        assertTrue(capture.isFinishing());
    }

    @Test
    public void spokenNameWithOneContactAndNumberSetsTheRecipient() {
        registerRecognizer();
        // The contact is stored as "555 0100" but expected back as "555-0100", so the test also
        // covers how the number is formatted; only one contact matches "alice", so no list is
        // shown.
        addContact("Alice Smith", "555 0100", Phone.TYPE_MOBILE);
        addContact("Bob Jones", "555-0199", Phone.TYPE_HOME);
        VoiceContactCapture capture = start();

        answerSpeech(capture, "alice");

        assertRecipientChosen(capture, "Alice Smith", "555-0100");
    }

    @Test
    public void severalContactsThenSeveralNumbersAreChosenFromLists() {
        registerRecognizer();
        addContact("Ann Other", "555-0111", Phone.TYPE_WORK);
        addContact("Anna Lee", "555-0101", Phone.TYPE_HOME, "555-0102", Phone.TYPE_MOBILE,
                "555-0103", Phone.TYPE_WORK_PAGER, "555-0104", Phone.TYPE_CUSTOM);
        VoiceContactCapture capture = start();

        answerSpeech(capture, "Ann");
        ListView names = list(capture);
        // "Ann" matches both "Ann Other" and "Anna Lee", and the test expects them in this order.
        assertEquals(2, names.getChildCount());
        assertEquals("Ann Other", text(names.getChildAt(0), R.id.lbl_contact_name));
        assertEquals("Anna Lee", text(names.getChildAt(1), R.id.lbl_contact_name));

        shadowOf(names).performItemClick(1);
        ListView numbers = list(capture);
        assertEquals(View.VISIBLE, capture.findViewById(R.id.lbl_contact_header).getVisibility());
        assertEquals("Anna Lee", text(capture.getWindow().getDecorView(), R.id.lbl_contact_header));
        // Each number row maps its phone type to a label and an icon: a work pager shares the
        // mobile icon, and a custom type shows "Unknown" with the generic icon.
        String[][] rows = {{"555-0101", "Home"}, {"555-0102", "Mobile"}, {"555-0103", "Work Pager"},
                {"555-0104", "Unknown"}};
        int[] icons = {R.drawable.type_home, R.drawable.type_mobile, R.drawable.type_mobile,
                R.drawable.type_generic};
        assertEquals(rows.length, numbers.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            View row = numbers.getChildAt(i);
            assertEquals(rows[i][0], text(row, R.id.lbl_contact_number));
            assertEquals(rows[i][1], text(row, R.id.lbl_contact_type));
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.img_contact_type))
                    .getDrawable()).getCreatedFromResId());
        }

        // Row 1 is the second number, "555-0102", the mobile one.
        shadowOf(numbers).performItemClick(1);
        assertRecipientChosen(capture, "Anna Lee", "555-0102");
    }

    @Test
    public void pickedContactGivesNameAndNumber() {
        // With these settings the activity opens the contact picker instead of asking for speech,
        // as the next assertion checks.
        saveSettings(true, true, true, false);
        long id = addContact("Carol King", "5550123", Phone.TYPE_MOBILE);
        VoiceContactCapture capture = start();

        Intent picker = shadowOf(capture).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        answer(capture, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, id)));

        // The picked contact's number "5550123" must come back formatted as "555-0123".
        assertRecipientChosen(capture, "Carol King", "555-0123");
    }

    @Test
    public void mistakesCloseWithTheirMessage() {
        // No recognizer is registered yet, so the activity closes at once with the no speech
        // toast.
        VoiceContactCapture noRecognizer = start();
        assertTrue(noRecognizer.isFinishing());
        assertEquals(app.getString(R.string.str_error_no_speech_to_text), ShadowToast.getTextOfLatestToast());

        registerRecognizer();
        VoiceContactCapture cancelled = start();
        answer(cancelled, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals(app.getString(R.string.str_error_contact_search), ShadowToast.getTextOfLatestToast());

        VoiceContactCapture unknown = start();
        answerSpeech(unknown, "Zed");
        assertTrue(unknown.isFinishing());
        // The toast is the string resource followed by a space and the spoken name.
        assertEquals(app.getString(R.string.str_no_contact_with_name) + " Zed", ShadowToast.getTextOfLatestToast());

        saveSettings(true, true, true, false);
        // The contact has no numbers, so the picked contact cannot yield a recipient.
        long id = addContact("Dan Brown");
        VoiceContactCapture noNumber = start();
        answer(noNumber, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, id)));
        assertTrue(noNumber.isFinishing());
        assertEquals("No Number for Contact : Dan Brown", ShadowToast.getTextOfLatestToast());

        // The toast record is cleared so that the zero count below covers only the cancelled
        // picker, which must close without any toast.
        ShadowToast.reset();
        VoiceContactCapture pickerCancelled = start();
        answer(pickerCancelled, Activity.RESULT_CANCELED, null);
        assertTrue(pickerCancelled.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
        // No step of this test chooses a recipient, so Update stays false.
        assertFalse(ReceiverInformation.GetInstance().Update);
    }
}
