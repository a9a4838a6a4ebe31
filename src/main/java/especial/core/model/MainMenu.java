package especial.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * The main menu, which the server sends as a bare JSON array of items (see MainMenuAdapter).
 */
public class MainMenu implements Serializable {

    private List<MainMenuEachItem> items;

    public void setItems(List<MainMenuEachItem> items) {
        this.items = items;
    }

    /**
     * A menu entry: its label and the url it opens.
     */
    public static class MainMenuEachItem implements Serializable {

        private String label;
        private String url;
    }
}
