/*
 * Stand-in for the phone's home screen (its widget host) under Robolectric: Robolectric's
 * ShadowAppWidgetManager, completed with the one call it lacks, updateAppWidget(ComponentName,
 * RemoteViews), which hands the views to every placed widget of that provider.
 */
package ddd.hands.free.widget.stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class HomeScreenWidgetHost extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
