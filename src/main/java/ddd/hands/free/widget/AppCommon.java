/*
 * Shared constants and one helper: text-size limits and the zoom step, intent and preference keys,
 * a reader-mode enum, and the widget's current message type. ZoomDisplayTextSize moves a size one
 * step up or down and clamps it to that range.
 */
package ddd.hands.free.widget;

import android.util.Log;

public class AppCommon {
	public static final int stepSize = 10;
    public static final int MaxTextSize = 168;
    public static final int MinTextSize = 14;
    
    private static String LOG_TAG = AppCommon.class.getSimpleName();
    
    public static final String INPUT_MESSAGE = "INPUT_MESSAGE";
    public static final String WIDGET_CONFIG_STORAGE = "WIDGET_CONFIG_STORAGE";
    
    public static String MSG_LOG_TAG = "MSG_LOG_TAG";
    public static String SMS_READER_TYPE = "SMS_READER_TYPE";
    
    public enum SmsReaderType{SMS_READER, SMS_VIEWER};
    
    public static MessageStore.MSG_TYPE mWidgetType = MessageStore.MSG_TYPE.SMS;

    /**
     * Both branches clamp to both bounds, so the result stays within 14..168 even when currentSize
     * starts outside it: zooming in from 160 gives 170, capped to 168; zooming out from 20 gives
     * 10, raised to 14; zooming in from 0 gives 10, raised to 14.
     */
    public static int ZoomDisplayTextSize(boolean bIsZoom, int currentSize)
    {
        int newSize = currentSize;
        if(bIsZoom)
        {
        	newSize += stepSize;
        	if(newSize > AppCommon.MaxTextSize)
        	{
        		newSize = AppCommon.MaxTextSize;
        	}
        	if(newSize < AppCommon.MinTextSize)
        	{
        		newSize = AppCommon.MinTextSize;
        	}
        }
        else
        {
        	newSize -= stepSize;
        	if(newSize < AppCommon.MinTextSize)
        	{
        		newSize = AppCommon.MinTextSize;
        	}
        	if(newSize > AppCommon.MaxTextSize)
        	{
        		newSize = AppCommon.MaxTextSize;
        	}
        }
        Log.i(LOG_TAG, "Current Size = " + currentSize + " New Size = " + newSize);
        return newSize;
    }
}
