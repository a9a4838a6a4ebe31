// Stand-in for the payment SDK's analytics Event (in.dortarix.godel.analytics).
package in.dortarix.godel.analytics;

import java.util.Date;

public class Event {
    public enum Category {
        GODEL,
        UI
    }

    public enum Action {
        CLICK,
        INFO
    }

    private final Date time = new Date();
    private Category category;
    private String action;
    private String label;
    private String value;

    public Event category(Category category) {
        this.category = category;
        return this;
    }

    public Event action(Action action) {
        this.action = action == null ? null : action.name().toLowerCase();
        return this;
    }

    public Event actionName(String action) {
        this.action = action;
        return this;
    }

    public Event label(String label) {
        this.label = label;
        return this;
    }

    public Event value(String value) {
        this.value = value;
        return this;
    }

    public Date getTime() {
        return time;
    }

    public Category getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return category + "/" + action + "/" + label + "=" + value;
    }
}
