/*
 * Home-screen widget provider. GetUpdatedView builds the complete RemoteViews: it wires four
 * buttons, fills in the current contact from ReceiverInformation, and sets two switch icons from
 * WidgetSettings loaded from the WIDGET_CONFIG_STORAGE preferences. onUpdate and each custom
 * broadcast in onReceive push that view. The on/off and mute broadcasts, fired by the widget's own
 * buttons, first flip and save a setting. Every refresh rebuilds the whole view, so the state
 * shown comes from preferences and the contact singleton, never from the previous view.
 */
package ddd.hands.free.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

public class HandsFreeTexting extends AppWidgetProvider {

	static String LOG_TAG = HandsFreeTexting.class.getSimpleName();
    public static boolean mWidgetOn = true;
    static WidgetSettings mSettings = null;
    
    /**
     * Custom broadcast actions handled in onReceive; ON_OFF and MUTE are the two attached to
     * widget buttons in GetUpdatedView.
     */
    public static String ACTION_WIDGET_CONTACT_SELECTED = "HANDS_FREE_TEXTING_WIDGET_CONTACT_SELECTED";
    public static String ACTION_HFT_WIDGET_ON_OFF = "ACTION_HFT_WIDGET_ON_OFF";
    public static String ACTION_HFT_MUTE_ON_OFF = "ACTION_HFT_MUTE_ON_OFF";
    public static String ACTION_HFT_UPDATE_UI = "ACTION_HFT_UPDATE_UI";
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.i(LOG_TAG, "onUpdate");
        // One view is built and applied to every id passed in, so all instances show the same
        // state.
        RemoteViews WidgetView = GetUpdatedView(context);
        appWidgetManager.updateAppWidget(appWidgetIds, WidgetView);
    }
    
    RemoteViews GetUpdatedView(Context context){
        RemoteViews WidgetView = new RemoteViews(context.getPackageName(),R.layout.widget_main);

        Intent mContact = new Intent(context, VoiceContactCapture.class);
	    // All four pending intents share request code 0 and no flags. They stay distinct because
	    // the two activity intents name different classes and the two broadcasts carry different
	    // actions.
	    PendingIntent ContactPendingIntent = PendingIntent.getActivity(context, 0, mContact, 0);
	    WidgetView.setOnClickPendingIntent(R.id.control_contacts, ContactPendingIntent);
	    Log.i(LOG_TAG, "Contact Intent Created");
	    
	    // Create intent to start VoiceSmsCapture activity
        Intent mStartVoiceCapture = new Intent(context, VoiceSmsCapture.class);
        PendingIntent SmsPendingIntent = PendingIntent.getActivity(context, 0, mStartVoiceCapture, 0);
        WidgetView.setOnClickPendingIntent(R.id.control_speak, SmsPendingIntent);
        Log.i(LOG_TAG, "SMS Intent Created");
        
        // Create pending intent to trigger on/off function
        Intent iIntent = new Intent(ACTION_HFT_WIDGET_ON_OFF);
        PendingIntent PendIntent = PendingIntent.getBroadcast(context, 0, iIntent, 0);
        WidgetView.setOnClickPendingIntent(R.id.btn_on_off, PendIntent);
        
        // Create pending intent to trigger mute control
        Intent iMuteCtrl = new Intent(ACTION_HFT_MUTE_ON_OFF);
        PendingIntent piMuteCtrl = PendingIntent.getBroadcast(context, 0, iMuteCtrl, 0);
        WidgetView.setOnClickPendingIntent(R.id.btn_auto_read_ctrl, piMuteCtrl);
        
        // Update current contact information
        ReceiverInformation mRxInfo = ReceiverInformation.GetInstance();
        Log.i(LOG_TAG, "Name  = " + mRxInfo.Name + " Number = "  + mRxInfo.Number);
        WidgetView.setTextViewText(R.id.contact_name, mRxInfo.Name);
        WidgetView.setTextViewText(R.id.contact_number, mRxInfo.Number);
        
        // Update Widget icon using shared preference
        SharedPreferences mPrefWidgetSettings = context.getSharedPreferences(AppCommon.WIDGET_CONFIG_STORAGE, Context.MODE_PRIVATE);
        // The singleton is handed these preferences and Read is called before mAutoOpen and
        // mAutoRead are consulted, so the icons follow whatever those calls load.
        WidgetSettings mSettings = WidgetSettings.GetInstance();
        mSettings.Setup(mPrefWidgetSettings);
        mSettings.Read();
        
        // mAutoOpen drives the on/off icon and mAutoRead drives the auto-read icon; these are the
        // same flags the two toggle broadcasts flip.
        if(mSettings.mAutoOpen){
            WidgetView.setImageViewResource(R.id.btn_on_off, R.drawable.widget_on);
        }
        else{
            WidgetView.setImageViewResource(R.id.btn_on_off, R.drawable.widget_off);
        }
        
        if(mSettings.mAutoRead){
            WidgetView.setImageViewResource(R.id.btn_auto_read_ctrl, R.drawable.auto_read_on);
        }
        else{
            WidgetView.setImageViewResource(R.id.btn_auto_read_ctrl, R.drawable.auto_read_off);
        }
        
        return WidgetView;
    }
    
    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Deletion is handled here rather than through super: a single id taken from the extras is
        // passed to onDeleted. Nothing happens when the extra is absent and the default
        // INVALID_APPWIDGET_ID comes back.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[]{appWidgetId});
            }
        }
        else if (ACTION_WIDGET_CONTACT_SELECTED.equals(action)){
            Log.i(LOG_TAG, ACTION_WIDGET_CONTACT_SELECTED);
            
            RemoteViews WidgetView = GetUpdatedView(context);
            
            ComponentName thisWidget = new ComponentName(context, HandsFreeTexting.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Updating by ComponentName refreshes every instance of this provider, not just one
            // id.
            manager.updateAppWidget(thisWidget, WidgetView);
            super.onReceive(context, intent);
        }
        else if (ACTION_HFT_WIDGET_ON_OFF.equals(intent.getAction())){

            Log.i(LOG_TAG, ACTION_HFT_WIDGET_ON_OFF);
            
            SharedPreferences mPrefWidgetSettings = context.getSharedPreferences(AppCommon.WIDGET_CONFIG_STORAGE, Context.MODE_PRIVATE);
            WidgetSettings mSettings = WidgetSettings.GetInstance();
            
            mSettings.Setup(mPrefWidgetSettings);
            mSettings.Read();
            
            // Save comes before the rebuild because GetUpdatedView runs Setup and Read again on
            // the same singleton before it picks icons. For example, with mAutoOpen false, one tap
            // stores true and the view shows widget_on.
            mSettings.mAutoOpen =!mSettings.mAutoOpen;
            mSettings.Save();
            
            RemoteViews WidgetView = GetUpdatedView(context);
            
            ComponentName thisWidget = new ComponentName(context, HandsFreeTexting.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(thisWidget, WidgetView);
            super.onReceive(context, intent);
        }
        else if (ACTION_HFT_MUTE_ON_OFF.equals(intent.getAction())){
            
            Log.i(LOG_TAG, ACTION_HFT_MUTE_ON_OFF);
            
            SharedPreferences mPrefWidgetSettings = context.getSharedPreferences(AppCommon.WIDGET_CONFIG_STORAGE, Context.MODE_PRIVATE);
            WidgetSettings mSettings = WidgetSettings.GetInstance();
            
            mSettings.Setup(mPrefWidgetSettings);
            mSettings.Read();
            // Same sequence as the on/off branch, applied to mAutoRead and the auto-read icon.
            mSettings.mAutoRead =!mSettings.mAutoRead;
            mSettings.Save();
            
            RemoteViews WidgetView = GetUpdatedView(context);
            
            ComponentName thisWidget = new ComponentName(context, HandsFreeTexting.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(thisWidget, WidgetView);
            super.onReceive(context, intent);
        }
        else if (ACTION_HFT_UPDATE_UI.equals(intent.getAction())){
        	
            // Refresh only: no setting changes, and the view is rebuilt from the current contact
            // and the stored settings.
            Log.i(LOG_TAG, ACTION_HFT_UPDATE_UI);
            
            RemoteViews WidgetView = GetUpdatedView(context);
            ComponentName thisWidget = new ComponentName(context, HandsFreeTexting.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(thisWidget, WidgetView);
            
            super.onReceive(context, intent);
        }
        else {
            // Standard widget broadcasts such as APPWIDGET_UPDATE reach onUpdate through the
            // superclass dispatch.
            super.onReceive(context, intent);
        }
    }

}
