/*
 * Holds one SMS: the sender's address and its text, both empty by default.
 */
package ddd.hands.free.widget;

public class TextMessage {
public TextMessage() {
	mAddress = "";
	mMessage = "";
}
public TextMessage( String _Address, String _Message ) {
	mAddress = _Address;
	mMessage = _Message;
}
	public String mAddress;
	public String mMessage;
}
