package javax.wireless.messaging;

/**
 * Stand-in for the phone's javax.wireless.messaging (JSR-120) Message: a message sent over a
 * MessageConnection. The stand-in behind "sms://" is org.microemu.cldc.sms.Connection.
 */
public interface Message {
}
