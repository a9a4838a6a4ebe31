package especial.core.model;

import java.io.Serializable;
import java.util.List;

public class SuggestionList implements Serializable {

    private List<Term> terms;

    public SuggestionList() {
    }

    public SuggestionList(List<Term> terms) {
        this.terms = terms;
    }

    public List<Term> getTerms() {
        return terms;
    }

    public void setTerms(List<Term> terms) {
        this.terms = terms;
    }
}
