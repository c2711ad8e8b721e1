/*
 * Stand-in for the push service's client class, which is not served here. Push is a service that is
 * not rebuilt: this holds only the action and extra names TalkReceiver reads (values chosen for this
 * build); the manifest registers the receiver for these actions, so a broadcast with one of them
 * reaches it as a push would.
 */
package cn.jpush.android.api;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "com.quadavex.push.action.REGISTRATION_ID";
    public static final String ACTION_MESSAGE_RECEIVED = "com.quadavex.push.action.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "com.quadavex.push.action.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.quadavex.push.action.NOTIFICATION_OPENED";
    /** The JSON extra of a notification ("type", "id", ...). */
    public static final String EXTRA_EXTRA = "com.quadavex.push.extra.EXTRA";
}
