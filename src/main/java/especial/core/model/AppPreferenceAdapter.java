/*
 * Moshi adapter that reads a JSON object into an AppPreferences.AppPreference, turning each
 * top-level entry into an EachPreference key/value pair, with every value flattened to a string.
 */
package especial.core.model;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import especial.core.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppPreferenceAdapter {

    @FromJson
    AppPreferences.AppPreference fromJson(Map<String, Object> data) {

        Logger.d("APPPREF",data.keySet().toString());

        AppPreferences.AppPreference appPref = new AppPreferences.AppPreference();

        List<AppPreferences.EachPreference> eachList = new ArrayList<>();

        Set<String> keys = data.keySet();

        for (String item : keys){

            AppPreferences.EachPreference temp = new AppPreferences.EachPreference();
            temp.setKey(item);
            // String.valueOf turns a JSON null into the text "null", and Moshi decodes numbers as
            // doubles, so 5 becomes "5.0".
            temp.setValue(String.valueOf(data.get(item)));
            eachList.add(temp);
        }

        appPref.setEachPreference(eachList);

        return appPref;
    }

    @ToJson
    String toJson(AppPreferences.AppPreference data) {
        return null;
    }


}
