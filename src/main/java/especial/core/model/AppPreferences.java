/*
 * Serializable model of application settings: upgrade flags, support contacts, feature switches,
 * device registration state and a nested AppPreference holding arbitrary key/value pairs.
 * EachPreference is one pair. AppPreference keeps the pairs in a list, and getPreference scans
 * that list from the start on each call. AppPreferenceAdapter builds the nested object from every
 * key of the source JSON object. The other fields use snake_case names, so reflective name-based
 * binding fills them from keys of the same spelling.
 */
package especial.core.model;

import java.io.Serializable;
import java.util.List;

public class AppPreferences implements Serializable{

    private boolean force_upgrade;
    private boolean prompt_upgrade;
    private String support_phone_number;
    private String support_email;
    private String office_address;
    private String test1;
    private String test2;
    private String app_tinder_tabs_json;
    /**
     * These three switches are strings, not booleans, so callers must compare their text
     * themselves.
     */
    private String disable_exit_promotion;
    private String enable_packet_zoom;
    private String enable_product_details_info_text;
    private boolean device_already_registered_with_gcm;
    private boolean device_info_updated;
    private boolean is_stylist;
    /**
     * Null until set or deserialized, so callers must check it before calling getPreference on it.
     */
    private AppPreference app_preferences;

    /**
     * Holds one pair; the value is a string even when the source JSON held a number or boolean.
     */
    public static class EachPreference implements Serializable{

        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Pairs keep list order, and setEachPreference accepts duplicate keys, so a lookup returns the
     * first match.
     */
    public static class AppPreference implements Serializable{

        private List<EachPreference> eachPreference;

        public List<EachPreference> getEachPreference() {
            return eachPreference;
        }

        public void setEachPreference(List<EachPreference> eachPreference) {
            this.eachPreference = eachPreference;
        }

        /**
         * Returns the value of the first pair whose key equals the argument, or null when none
         * does. For example, pairs [a=1, b=2] with key "b" give "2". Throws NullPointerException
         * if the list was never set.
         */
        public String getPreference(String key){

            String value = null;

            for (int i=0; i<eachPreference.size(); i++){

                // Calls equals on the stored key, so a null argument never matches, while a null
                // stored key throws.
                if (eachPreference.get(i).getKey().equals(key)){
                    value = eachPreference.get(i).getValue();
                    break;
                }

            }

            // Null here means either that no key matched or that the matching pair's value was
            // itself null. Callers cannot tell these two cases apart.
            return value;
        }
    }


    public boolean isPrompt_upgrade() {
        return prompt_upgrade;
    }

    public void setPrompt_upgrade(boolean prompt_upgrade) {
        this.prompt_upgrade = prompt_upgrade;
    }

    public boolean isForce_upgrade() {
        return force_upgrade;
    }

    public void setForce_upgrade(boolean force_upgrade) {
        this.force_upgrade = force_upgrade;
    }

    public String getSupport_phone_number() {
        return support_phone_number;
    }

    public void setSupport_phone_number(String support_phone_number) {
        this.support_phone_number = support_phone_number;
    }

    public String getSupport_email() {
        return support_email;
    }

    public void setSupport_email(String support_email) {
        this.support_email = support_email;
    }

    public String getOffice_address() {
        return office_address;
    }

    public void setOffice_address(String office_address) {
        this.office_address = office_address;
    }

    public String getTest1() {
        return test1;
    }

    public void setTest1(String test1) {
        this.test1 = test1;
    }

    public String getTest2() {
        return test2;
    }

    public void setTest2(String test2) {
        this.test2 = test2;
    }

    public String getApp_tinder_tabs_json() {
        return app_tinder_tabs_json;
    }

    public void setApp_tinder_tabs_json(String app_tinder_tabs_json) {
        this.app_tinder_tabs_json = app_tinder_tabs_json;
    }

    public String getDisable_exit_promotion() {
        return disable_exit_promotion;
    }

    public void setDisable_exit_promotion(String disable_exit_promotion) {
        this.disable_exit_promotion = disable_exit_promotion;
    }

    public String getEnable_product_details_info_text() {
        return enable_product_details_info_text;
    }

    public void setEnable_product_details_info_text(String enable_product_details_info_text) {
        this.enable_product_details_info_text = enable_product_details_info_text;
    }

    public String getEnable_packet_zoom() {
        return enable_packet_zoom;
    }

    public void setEnable_packet_zoom(String enable_packet_zoom) {
        this.enable_packet_zoom = enable_packet_zoom;
    }

    public boolean isDevice_already_registered_with_gcm() {
        return device_already_registered_with_gcm;
    }

    public void setDevice_already_registered_with_gcm(boolean device_already_registered_with_gcm) {
        this.device_already_registered_with_gcm = device_already_registered_with_gcm;
    }

    public boolean isDevice_info_updated() {
        return device_info_updated;
    }

    public void setDevice_info_updated(boolean device_info_updated) {
        this.device_info_updated = device_info_updated;
    }

    public boolean is_stylist() {
        return is_stylist;
    }

    public void setIs_stylist(boolean is_stylist) {
        this.is_stylist = is_stylist;
    }

    /**
     * Returns the held instance itself, so changes made through it show up in this object.
     */
    public AppPreference getApp_preferences() {
        return app_preferences;
    }

    public void setApp_preferences(AppPreference app_preferences) {
        this.app_preferences = app_preferences;
    }
}
