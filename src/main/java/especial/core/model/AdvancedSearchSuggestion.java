package especial.core.model;

import java.io.Serializable;

/**
 * Search suggestions as the server sends them ({"results":{"terms":[...]}}); the search screen
 * also keeps the recent searches in this shape.
 */
public class AdvancedSearchSuggestion implements Serializable {

    private SuggestionList results;

    public AdvancedSearchSuggestion() {
    }

    public AdvancedSearchSuggestion(SuggestionList results) {
        this.results = results;
    }

    public SuggestionList getResults() {
        return results;
    }
}
