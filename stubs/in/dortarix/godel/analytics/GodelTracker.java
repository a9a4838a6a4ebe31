// Stand-in for the payment SDK's tracker (in.dortarix.godel.analytics). Tracker stand-in: it keeps
// what it is given and sends nothing.
package in.dortarix.godel.analytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GodelTracker {
    public enum PaymentStatus {
        SUCCESS,
        FAILURE,
        CANCELLED
    }

    private static GodelTracker instance;
    private final List<Event> events = new ArrayList<Event>();
    private final List<String> errors = new ArrayList<String>();

    private GodelTracker() {
    }

    public static synchronized GodelTracker getInstance() {
        if (instance == null) {
            instance = new GodelTracker();
        }
        return instance;
    }

    public synchronized void trackEvent(Event event) {
        events.add(event);
    }

    public synchronized void trackError(String error) {
        errors.add(error);
    }

    public synchronized void trackErrorWithTime(Date time, String error) {
        errors.add(time + " " + error);
    }

    public void trackPaymentStatus(String transactionId, PaymentStatus status) {
        trackEvent(new Event().category(Event.Category.GODEL).action(Event.Action.INFO)
                .label("payment_status_" + transactionId).value(String.valueOf(status)));
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<Event>(events);
    }

    public synchronized List<String> getErrors() {
        return new ArrayList<String>(errors);
    }

    public synchronized void clearLogStore() {
        events.clear();
        errors.clear();
    }
}
