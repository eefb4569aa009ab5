/*
 * Plain stand-in for the phone's SMS service ("isms") under Robolectric, which has none, so that
 * SmsManager can split a message into parts; Robolectric's SmsManager shadow then records what is
 * sent. It answers only the calls the send path makes; any other call fails loudly.
 */
package ddd.hands.free.widget.stubs;

import android.os.Binder;
import android.telephony.SubscriptionManager;

import com.android.internal.telephony.ISms;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class PhoneSmsService implements InvocationHandler {

    private final Binder binder = new Binder();

    /** Registers the service with Robolectric's service manager; it stays registered. */
    public static void install() {
        ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[] {ISms.class}, new PhoneSmsService());
        ShadowServiceManager.addBinderService("isms", ISms.class, service);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "asBinder":
                return binder;
            case "getPreferredSmsSubscription":
                return SubscriptionManager.getDefaultSmsSubscriptionId();
            case "isImsSmsSupportedForSubscriber":
                // A plain GSM phone: messages go out in GSM format, not over IMS.
                return false;
            default:
                throw new UnsupportedOperationException("isms." + method.getName());
        }
    }
}
