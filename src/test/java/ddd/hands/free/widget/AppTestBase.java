package ddd.hands.free.widget;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ddd.hands.free.widget.stubs.HomeScreenWidgetHost;

import java.lang.reflect.Field;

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
        WidgetSettings.bSetupCompleted = false;
        WidgetSettings settings = WidgetSettings.GetInstance();
        settings.Set(20, true, true, false, 10000, false, false, true, 0);
        settings.Setup(app.getSharedPreferences(AppCommon.WIDGET_CONFIG_STORAGE, Context.MODE_PRIVATE));
        MessageBox.GetInstance().Clear();
        Field receiver = ReceiverInformation.class.getDeclaredField("mInstance");
        receiver.setAccessible(true);
        receiver.set(null, null);
    }

    /** Saves the settings the way the settings screen does. */
    protected void saveSettings(boolean autoRead, boolean autoOpen, boolean manualContact, boolean manualText) {
        WidgetSettings settings = WidgetSettings.GetInstance();
        settings.mAutoRead = autoRead;
        settings.mAutoOpen = autoOpen;
        settings.mManualContact = manualContact;
        settings.mManualText = manualText;
        settings.Save();
    }
}
