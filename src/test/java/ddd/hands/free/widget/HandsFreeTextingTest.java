/*
 * Drives the HandsFreeTexting home screen widget and the WidgetConfig screen. placeWidget creates
 * a widget through the shadow AppWidgetManager and records its id. click, widget, text and icon
 * then act on that id and read labels and drawable resource ids. click fetches the view again
 * after idling, so assertions see the redrawn widget rather than the old one. savedSettings
 * reloads WidgetSettings from preferences, so checks show what was persisted and not what is in
 * memory. The settings tests build WidgetConfig in two ways: as the widget's configuration step
 * and as a plain screen.
 */
package ddd.hands.free.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HandsFreeTextingTest extends AppTestBase {

    /**
     * Set by placeWidget and read by every widget helper, so each widget test must call
     * placeWidget first.
     */
    private int widgetId;

    private View placeWidget() {
        // createWidget instantiates the provider with the widget_main layout, runs its update and
        // returns the new widget id.
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(HandsFreeTexting.class, R.layout.widget_main);
        return widget();
    }

    private View widget() {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
    }

    private View click(int id) {
        // The click sends the widget's pending action. idle lets the provider handle it and
        // redraw, and the view is then fetched again for the caller.
        widget().findViewById(id).performClick();
        idle();
        return widget();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        // Compares icons by the R.drawable id each ImageView's drawable was created from.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private WidgetSettings savedSettings() {
        WidgetSettings settings = WidgetSettings.GetInstance();
        // The in-memory fields are cleared first, so the returned values reflect what Read loads
        // from preferences and not what an earlier call left in the shared singleton.
        settings.Set(0, false, false, false, 0, false, false, false, 0);
        settings.Read();
        return settings;
    }

    @Test
    public void placedWidgetShowsDefaultRecipientAndSavedIconsAndItsButtonsOpenCapture() {
        // Auto read is on and the widget is off. No recipient has been set, so the widget shows
        // its default title and "No Number".
        saveSettings(true, false, false, false);
        View widget = placeWidget();
        assertEquals("HANDS FREE TEXTING", text(widget, R.id.contact_name));
        assertEquals("No Number", text(widget, R.id.contact_number));
        assertEquals(R.drawable.widget_off, icon(widget, R.id.btn_on_off));
        assertEquals(R.drawable.auto_read_on, icon(widget, R.id.btn_auto_read_ctrl));

        // The contacts control and the speak control each start their own capture activity.
        // getNextStartedActivity removes each one from the application's queue.
        click(R.id.control_contacts);
        assertEquals(VoiceContactCapture.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(R.id.control_speak);
        assertEquals(VoiceSmsCapture.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void togglesFlipSaveAndRedrawAndFlipBack() {
        // Both toggles start on, so each first click turns one off and the second click turns it
        // back on.
        saveSettings(true, true, false, false);
        placeWidget();

        // Each click both redraws the icon and persists the flipped value. For example, on/off
        // goes to widget_off with mAutoOpen false, then back to widget_on with mAutoOpen true.
        assertEquals(R.drawable.widget_off, icon(click(R.id.btn_on_off), R.id.btn_on_off));
        assertFalse(savedSettings().mAutoOpen);
        assertEquals(R.drawable.widget_on, icon(click(R.id.btn_on_off), R.id.btn_on_off));
        assertTrue(savedSettings().mAutoOpen);

        assertEquals(R.drawable.auto_read_off, icon(click(R.id.btn_auto_read_ctrl), R.id.btn_auto_read_ctrl));
        assertFalse(savedSettings().mAutoRead);
        assertEquals(R.drawable.auto_read_on, icon(click(R.id.btn_auto_read_ctrl), R.id.btn_auto_read_ctrl));
        assertTrue(savedSettings().mAutoRead);
        // Checked again after the auto-read toggles to show they leave the on/off setting alone.
        assertTrue(savedSettings().mAutoOpen);
    }

    @Test
    public void contactSelectedAndUpdateBroadcastsRedrawWithoutChangingSettings() {
        saveSettings(false, true, false, false);
        placeWidget();

        // The recipient is written straight into the singleton. The broadcast only makes the
        // widget redraw from it.
        ReceiverInformation.GetInstance().Set("Alice", "555-0100");
        app.sendBroadcast(new Intent(HandsFreeTexting.ACTION_WIDGET_CONTACT_SELECTED));
        idle();
        assertEquals("Alice", text(widget(), R.id.contact_name));
        assertEquals("555-0100", text(widget(), R.id.contact_number));

        // The settings change only in storage. The UI-update broadcast must pick up the new icons,
        // and savedSettings confirms the redraw wrote nothing different back.
        saveSettings(true, false, false, false);
        app.sendBroadcast(new Intent(HandsFreeTexting.ACTION_HFT_UPDATE_UI));
        idle();
        assertEquals(R.drawable.widget_off, icon(widget(), R.id.btn_on_off));
        assertEquals(R.drawable.auto_read_on, icon(widget(), R.id.btn_auto_read_ctrl));
        assertTrue(savedSettings().mAutoRead);
        assertFalse(savedSettings().mAutoOpen);
    }

    @Test
    public void settingsScreenShowsSavedValuesAndSaveReturnsWidgetId() {
        // Widget on, auto read off, manual contact on and text size 30 are persisted before the
        // screen opens, so the controls must load them.
        saveSettings(false, true, true, false);
        WidgetSettings.GetInstance().mTextSize = 30;
        WidgetSettings.GetInstance().Save();

        // This is opened as the widget's configuration step for id 7. The same id must come back
        // in the result intent.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        Activity config = Robolectric.buildActivity(WidgetConfig.class, configure).setup().get();
        ToggleButton autoRead = config.findViewById(R.id.btn_auto_read);
        Spinner fonts = config.findViewById(R.id.spn_default_font);
        CheckBox manualContact = config.findViewById(R.id.chk_manual_contact);
        CheckBox manualText = config.findViewById(R.id.chk_manual_text);
        assertFalse(autoRead.isChecked());
        assertEquals("30", fonts.getSelectedItem());
        assertTrue(manualContact.isChecked());
        assertFalse(manualText.isChecked());
        // Auto wakeup was never saved here, so the checked state comes from the values set in
        // resetAppState.
        assertTrue(((ToggleButton) config.findViewById(R.id.btn_auto_wakeup)).isChecked());

        autoRead.setChecked(true);
        manualContact.setChecked(false);
        manualText.setChecked(true);
        ((ToggleButton) config.findViewById(R.id.btn_auto_wakeup)).setChecked(false);
        // Spinner position 3 holds size 40, as the saved mTextSize confirms. The sample label is
        // resized as soon as the selection changes, in scaled pixels, so its size is 40 ×
        // scaledDensity.
        fonts.setSelection(3);
        idle();
        float sampleSize = ((TextView) config.findViewById(R.id.lbl_default_font_sample)).getTextSize();
        assertEquals(40 * app.getResources().getDisplayMetrics().scaledDensity, sampleSize, 0.01);
        config.findViewById(R.id.btn_save).performClick();

        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(7, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Saving during configuration sends no broadcast, unlike the save from a plain launch in
        // the next test, which redraws the widget.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        WidgetSettings saved = savedSettings();
        assertTrue(saved.mAutoRead);
        assertFalse(saved.mManualContact);
        assertTrue(saved.mManualText);
        assertFalse(saved.mAutoWakeup);
        assertEquals(40, saved.mTextSize);
    }

    @Test
    public void settingsFromMenuRedrawTheWidgetAndLeavingWithoutSaveCancels() {
        saveSettings(true, true, false, false);
        placeWidget();

        // Built with no intent, as when opened from a menu. Finishing without Save gives
        // RESULT_CANCELED and keeps the stored auto-read value on.
        ActivityController<WidgetConfig> left = Robolectric.buildActivity(WidgetConfig.class).setup();
        ((ToggleButton) left.get().findViewById(R.id.btn_auto_read)).setChecked(false);
        left.get().finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left.get()).getResultCode());
        assertTrue(savedSettings().mAutoRead);

        WidgetConfig config = Robolectric.buildActivity(WidgetConfig.class).setup().get();
        ((ToggleButton) config.findViewById(R.id.btn_auto_read)).setChecked(false);
        // A save from this path still returns RESULT_OK. After idle, the placed widget shows the
        // new auto-read icon.
        config.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(R.drawable.auto_read_off, icon(widget(), R.id.btn_auto_read_ctrl));
    }
}
