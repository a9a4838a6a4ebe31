/*
 * Moshi adapter that reads a top-level JSON array of MainMenuEachItem entries and wraps the
 * decoded list in a MainMenu.
 */
package especial.core.model;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.util.List;

public class MainMenuAdapter {

    @FromJson
    MainMenu fromJson(List<MainMenu.MainMenuEachItem> data) {

        MainMenu temp = new MainMenu();
        temp.setItems(data);
        return temp;
    }

    @ToJson
    String toJson(MainMenu data) {
        return null;
    }
}
