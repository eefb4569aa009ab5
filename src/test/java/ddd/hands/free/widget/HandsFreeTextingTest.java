package ddd.hands.free.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class HandsFreeTextingTest extends AppTestBase {

    private View placeWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(HandsFreeTexting.class, R.layout.widget_main);
        return shadowOf(manager).getViewFor(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void placedWidgetShowsDefaultRecipientAndSavedIcons() {
        saveSettings(true, false, false, false);
        View widget = placeWidget();
        assertEquals("HANDS FREE TEXTING", text(widget, R.id.contact_name));
        assertEquals("No Number", text(widget, R.id.contact_number));
        assertEquals(R.drawable.widget_off, icon(widget, R.id.btn_on_off));
        assertEquals(R.drawable.auto_read_on, icon(widget, R.id.btn_auto_read_ctrl));
    }
}
