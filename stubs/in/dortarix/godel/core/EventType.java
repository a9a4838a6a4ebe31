// Stand-in for the payment SDK's EventType (in.dortarix.godel.core): the states of a payment page.
package in.dortarix.godel.core;

public enum EventType {
    WAITING_FRAGMENT,
    REACHED_ACS_STATE,
    REACHED_SEND_SMS_STATE,
    REACHED_OTP_STATE,
    REACHED_MANUAL_OTP_STATE,
    RECEIVED_OTP
}
