/*
 * Serializable model of the menu response: the user's credit balances, the main menu entries and
 * the user profile, each as a nested static class. Field names match the response keys. The three
 * profile notification flags use @Json because their keys contain hyphens, which Java field names
 * cannot. The nested objects and the list are held by reference and are null until set.
 */
package especial.core.model;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.List;

public class MenuData implements Serializable {

    /**
     * These fields are package-private rather than private, so code in especial.core.model can
     * reach them without the getters.
     */
    Credits credit_data;
    List<MenuItem> main_menu;
    UserProfile user_profile;

    public UserProfile getUser_profile() {
        return user_profile;
    }

    public void setUser_profile(UserProfile user_profile) {
        this.user_profile = user_profile;
    }

    public Credits getCredit_data() {
        return credit_data;
    }

    public void setCredit_data(Credits credit_data) {
        this.credit_data = credit_data;
    }

    public List<MenuItem> getMain_menu() {
        return main_menu;
    }

    public void setMain_menu(List<MenuItem> main_menu) {
        this.main_menu = main_menu;
    }

    /**
     * Approved and unapproved credits are separate ints, and each is 0 until set.
     */
    public static class Credits implements Serializable{
        private int approved_credits;
        private int unapproved_credits;

        public int getApproved_credits() {
            return approved_credits;
        }

        public void setApproved_credits(int approved_credits) {
            this.approved_credits = approved_credits;
        }

        public int getUnapproved_credits() {
            return unapproved_credits;
        }

        public void setUnapproved_credits(int unapproved_credits) {
            this.unapproved_credits = unapproved_credits;
        }
    }

    /**
     * One menu entry with a label and a url. Category status is stored twice, as a boolean and as
     * a string, and this class does not keep the two in step.
     */
    public static class MenuItem implements Serializable{
        private String label;
        private String url;
        private boolean not_category;
        private String is_category;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean getNot_category() {
            return not_category;
        }

        public void setNot_category(boolean not_category) {
            this.not_category = not_category;
        }

        public String getIs_category() {
            return is_category;
        }

        public void setIs_category(String is_category) {
            this.is_category = is_category;
        }
    }

    public static class UserProfile implements Serializable {
        private String user_id;
        /**
         * The capitalised names match the response keys under reflective name-based binding, so
         * renaming these fields changes which keys they bind to.
         */
        private String Email;
        private String Gender;
        private String Name;
        /**
         * Maps the hyphenated key MSG-email to a legal Java field name; the two flags below work
         * the same way.
         */
        @Json(name = "MSG-email")
        private boolean msgEmail;
        @Json(name = "MSG-push")
        private boolean msgPush;
        @Json(name = "MSG-sms")
        private boolean msgSms;
        /**
         * Stored as plain text; no format is checked here.
         */
        private String last_order;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getEmail() {
            return Email;
        }

        /**
         * Assigns the capitalised field directly, which works without "this." because the
         * parameter name differs in case.
         */
        public void setEmail(String email) {
            Email = email;
        }

        public String getGender() {
            return Gender;
        }

        public void setGender(String gender) {
            Gender = gender;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public boolean getMsgEmail() {
            return msgEmail;
        }

        public void setMsgEmail(boolean msgEmail) {
            this.msgEmail = msgEmail;
        }

        public boolean getMsgPush() {
            return msgPush;
        }

        public void setMsgPush(boolean msgPush) {
            this.msgPush = msgPush;
        }

        public boolean getMsgSms() {
            return msgSms;
        }

        public void setMsgSms(boolean msgSms) {
            this.msgSms = msgSms;
        }

        public String getLast_order() {
            return last_order;
        }

        public void setLast_order(String last_order) {
            this.last_order = last_order;
        }
    }
}
