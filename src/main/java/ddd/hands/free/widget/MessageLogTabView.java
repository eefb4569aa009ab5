package ddd.hands.free.widget;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class MessageLogTabView extends TabActivity
{
	static String LOG_TAG = MessageLogTabView.class.getSimpleName();
	TabHost mTabHost = null;
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		setContentView(R.layout.message_log_tab_view);
		
        // Get the TabHost from the Activity
        mTabHost = getTabHost();
        
        // Tabs are added in this order, so Sent is index 0, Received 1 and Saved 2.
        // MSG_LOG_VIEW_CALLER is read as one of these indexes.
        SetupSentTab();
        SetupReceivedTab();
        SetupSavedTab();
        
        // Select the default tab
        int defaultTab = getIntent().getIntExtra("MSG_LOG_VIEW_CALLER", 0);
        mTabHost.setCurrentTab(defaultTab);
	}
	
	/**
	 * Each tab hosts its own MessageLogView activity. MSG_LOG_TYPE tells it which direction to
	 * list.
	 */
	void SetupSentTab()
    {
    	// setContent needs an intent so, create it
        Intent intent = new Intent(this, MessageLogView.class);
        // The log type is passed as a DIRECTION ordinal, the same value stored in the type column.
        intent.putExtra("MSG_LOG_TYPE", MessageStore.DIRECTION.Sent.ordinal());

        // Initialize a TabSpec for the tab and add it to the TabHost
        TabHost.TabSpec _NewSpec = mTabHost.newTabSpec("SentTab");
        _NewSpec.setIndicator(getString(R.string.str_sent), getResources().getDrawable(R.drawable.img_sent_tab));
        _NewSpec.setContent(intent);
        mTabHost.addTab(_NewSpec);
    }
    
    void SetupReceivedTab()
    {
    	// setContent needs an intent so, create it
        Intent intent = new Intent(this, MessageLogView.class);
        intent.putExtra("MSG_LOG_TYPE", MessageStore.DIRECTION.Received.ordinal());

        // Initialize a TabSpec for the tab and add it to the TabHost
        TabHost.TabSpec _NewSpec = mTabHost.newTabSpec("ReceivedTab");
        _NewSpec.setIndicator(getString(R.string.str_received), getResources().getDrawable(R.drawable.img_received_tab));
        _NewSpec.setContent(intent);
        mTabHost.addTab(_NewSpec);
    }
    
    void SetupSavedTab()
    {
    	// setContent needs an intent so, create it
        Intent intent = new Intent(this, MessageLogView.class);
        intent.putExtra("MSG_LOG_TYPE", MessageStore.DIRECTION.Saved.ordinal());

        // Initialize a TabSpec for the tab and add it to the TabHost
        TabHost.TabSpec _NewSpec = mTabHost.newTabSpec("SavedTab");
        _NewSpec.setIndicator(getString(R.string.str_saved), getResources().getDrawable(R.drawable.img_saved_tab));
        _NewSpec.setContent(intent);
        mTabHost.addTab(_NewSpec);
    }
}
