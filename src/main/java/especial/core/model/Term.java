package especial.core.model;

import java.io.Serializable;

/**
 * One row of the suggestions: a search term, or, when is_label is set, a heading over the terms
 * that follow.
 */
public class Term implements Serializable {

    private String label;
    private boolean is_label;

    public Term() {
    }

    public Term(String label, boolean isLabel) {
        this.label = label;
        this.is_label = isLabel;
    }

    public String getLabel() {
        return label;
    }

    public boolean isLabel() {
        return is_label;
    }
}
