/*
 * Gives every Robolectric test in this package the same starting state. Before each test it points
 * WidgetSettings at fixed values and at the preferences of this test's application, empties the
 * MessageBox queue, drops the ReceiverInformation instance, registers the stub contacts provider
 * and installs the SMS stub. Subclasses then use the helpers to add contacts, make speech
 * recognition resolvable, answer an activity's pending for-result request and persist settings.
 * Work that clicks, broadcasts and results post to the main looper only runs when a test calls
 * idle. Every subclass also runs with HomeScreenWidgetHost as a shadow.
 */
package ddd.hands.free.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.speech.RecognizerIntent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ddd.hands.free.widget.stubs.HomeScreenWidgetHost;
import ddd.hands.free.widget.stubs.PhoneContactsProvider;
import ddd.hands.free.widget.stubs.PhoneSmsService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Common start state for the runs: the app's process-wide singletons keep their values from one
 * Robolectric test to the next, so each test starts from defaults and the preferences of its own
 * application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreenWidgetHost.class)
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void resetAppState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The flag is static, so it is cleared before the settings are reset and set up again;
        // otherwise the state of the previous test would carry over.
        WidgetSettings.bSetupCompleted = false;
        WidgetSettings settings = WidgetSettings.GetInstance();
        // Tests that save nothing run with these values. The SMS tests expect them to leave the
        // widget on and auto read on, and the settings screen test expects auto wakeup on.
        settings.Set(20, true, true, false, 10000, false, false, true, 0);
        // Binds the settings to this application's preferences file named by
        // AppCommon.WIDGET_CONFIG_STORAGE, so Save and Read in later helpers use it.
        settings.Setup(app.getSharedPreferences(AppCommon.WIDGET_CONFIG_STORAGE, Context.MODE_PRIVATE));
        // Empties the queue of received messages that SmsReader takes its messages from.
        MessageBox.GetInstance().Clear();
        // The private static instance is set to null by reflection, so no recipient chosen in an
        // earlier test remains.
        Field receiver = ReceiverInformation.class.getDeclaredField("mInstance");
        receiver.setAccessible(true);
        receiver.set(null, null);
        // Registering under the contacts authority makes the Contacts and Phone URIs used by
        // addContact and by the app resolve to the stub provider.
        Robolectric.setupContentProvider(PhoneContactsProvider.class, "com.android.contacts");
        PhoneSmsService.install();
    }

    /**
     * Runs every task now queued on the main looper. Tests call it after clicks, broadcasts and
     * results so that handlers have finished before they assert.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a contact with its numbers, each given as number then Phone type; returns its id. */
    protected long addContact(String name, Object... numbersAndTypes) {
        // The varargs come in pairs, so the loop steps by two. An odd count throws an index error
        // at i + 1, and a non-String in a number slot or a non-Integer in a type slot throws a
        // ClassCastException. For example, a name followed by one number and Phone.TYPE_MOBILE
        // inserts one contact row and one phone row.
        ContentValues contact = new ContentValues();
        contact.put(Contacts.DISPLAY_NAME, name);
        // parseId reads the new row's id from the end of the returned URI, and each phone row is
        // linked to that contact through CONTACT_ID.
        long id = ContentUris.parseId(app.getContentResolver().insert(Contacts.CONTENT_URI, contact));
        for (int i = 0; i < numbersAndTypes.length; i += 2) {
            ContentValues phone = new ContentValues();
            phone.put(Phone.CONTACT_ID, id);
            phone.put(Phone.NUMBER, (String) numbersAndTypes[i]);
            phone.put(Phone.TYPE, (Integer) numbersAndTypes[i + 1]);
            app.getContentResolver().insert(Phone.CONTENT_URI, phone);
        }
        return id;
    }

    /** Installs a speech recognizer on the device. */
    protected void registerRecognizer() {
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech.recognizer";
        recognizer.activityInfo.name = "speech.recognizer.Recognize";
        // Without this entry, Robolectric's package manager finds no activity for
        // ACTION_RECOGNIZE_SPEECH, so queries for a recognizer would come back empty.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
    }

    /** Answers the activity's pending request (speech, picker) as the device would. */
    protected static Intent answer(Activity activity, int resultCode, Intent data) {
        // This takes the next for-result request off the activity's queue. If the activity started
        // none, the call returns null and reading .intent throws. receiveResult then delivers the
        // result with that request's code. The request is returned so the caller can check it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, resultCode, data);
        idle();
        return request;
    }

    protected static void answerSpeech(Activity activity, String words) {
        // The words are sent as a single-entry EXTRA_RESULTS list with RESULT_OK, as a recognizer
        // would send when it heard exactly that phrase.
        answer(activity, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words))));
    }

    /** Saves the settings the way the settings screen does. */
    protected void saveSettings(boolean autoRead, boolean autoOpen, boolean manualContact, boolean manualText) {
        // Only these four fields change. Save writes the current values of all fields, so the rest
        // keep the values from resetAppState.
        WidgetSettings settings = WidgetSettings.GetInstance();
        settings.mAutoRead = autoRead;
        settings.mAutoOpen = autoOpen;
        settings.mManualContact = manualContact;
        settings.mManualText = manualText;
        settings.Save();
    }
}
