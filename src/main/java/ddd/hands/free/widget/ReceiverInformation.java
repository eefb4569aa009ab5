/*
 * Holds one shared record of the name and number that a reply or forward should go to. It also
 * holds an Update flag: Set raises it, while Reset and Updated(false) lower it, so a caller can
 * tell whether a recipient was chosen since the flag was last cleared.
 */
package ddd.hands.free.widget;

import android.util.Log;

public class ReceiverInformation {

	private static final String LOG_TAG = ReceiverInformation.class.getSimpleName();

	private static ReceiverInformation mInstance = null;

	public String Name;
	public String Number;
	public boolean Update;
	
	private ReceiverInformation() {
		Name = "HANDS FREE TEXTING" ;
		Number = "No Number";
		Update = false;
	}

	/**
	 * Synchronized so that two threads calling this at the same time for the first time still
	 * create only one instance.
	 */
	synchronized static public ReceiverInformation GetInstance() {
		if ( mInstance == null)
			mInstance = new ReceiverInformation();
		return mInstance;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone is not allowed");
	}
	
	public void Set(String _Name, String _Number) {
		Name = _Name;
		Number = _Number;
		Update = true;
		Log.i( LOG_TAG, "Setting New Rx Info : Name = " + Name + " Number = " + Number + "Update = " + Update );
	}

	public void Reset() {
		Name = "";
		Number = "";
		Update = false;
	}
	
	public void Updated( boolean update ) {
		Update = update;
	}
}
