/*
 * Checks the text of an EditText against one chosen rule and shows any failure message on the
 * field itself through setError. validate reads the text once, runs the single case picked by
 * options, and clears any earlier error when the check passes. The email and address checks share
 * isValidEmailAddress, and the name and city checks share containsSpecialCharacter. Both the
 * disallowed-character pattern and the mobile starting digits can come from AppConfig.
 */
package especial.core.util;

import com.selbedex.android.util.AppConfig;

import android.widget.EditText;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormValidator {
	/**
	 * The rule codes are compared by exact value in validate's switch, not tested as bit flags, so
	 * each call applies one rule.
	 */
	public static final int REQUIRED = 0x00000001;


    public static final int EMAIL = 0x00000002;
    public static final int MOBILE = 0x00000004;
    public static final int PINCODE = 0x00000003;
    public static final int ADDRESS = 0x00000008;
    public static final int NAME = 0x00000009;
    public static final int CITY = 0x0000000A;

    /**
     * A value of options that matches no case leaves valid true, so the field's error is cleared
     * and true is returned.
     */
    public static boolean validate(EditText e,int options, String label){
    	String str = e.getText().toString();
    	boolean valid = true;

    	switch (options) {
			case REQUIRED:
				if((str == null) || (str.trim().length() == 0)){
					e.setError(label + " is required");
					valid = false;
				}
				break;

			case EMAIL:
                // A ".con" ending and these domains are rejected even when the address matches the pattern below.
                if (str != null && str.endsWith(".con") || str.contains("@storefrontguest.example") || str.contains("@facebook.com") ){
                    valid=false;
                }
				if(!isValidEmailAddress(str)){
					valid = false;
				}
				if(!valid)
					e.setError(label + " is invalid");
				break;

            case PINCODE:
                if(str != null){
                    // Only an input of exactly six characters passes, so the four-character "5600"
                    // gets the six-digit message.
                    if(str.length() < 6 || str.length() > 6) {
                        e.setError(label+" must be 6 digit");
                        valid = false;
                    } else if(str.length() > 9 || str.length() < 4){
                        e.setError(label+" is invalid");
                        valid = false;
                    }
                }
                break;

            case MOBILE:
                if(str != null){
                    // The trimmed copy is used only for checking; the EditText keeps the text as
                    // typed.
                    str = str.trim();
                    int length = str.length();
                    if (length == 10 || (length == 12 && str.startsWith("91")) || (length == 11 && str.startsWith("0"))) {
                    } else {
                        e.setError(label + " is invalid");
                        valid = false;
                    }
                    if(valid) {
                        // Every accepted form ends in the ten-digit number, so the last ten
                        // characters are checked. "919876543210" gives "9876543210", whose first
                        // digit 9 is in the default "7,8,9" list, so it passes; "6123456789" fails
                        // on its 6.
                        String mobileNumber = str.substring(str.length() - 10);
                        String startingDigitStr = AppConfig.getInstance().get("indian_mobile_number_stating_digits", "7,8,9");
                        List<String> startingDigits = Arrays.asList(startingDigitStr.split(","));
                        if (!startingDigits.contains(mobileNumber.charAt(0) + "")) {
                            e.setError("Please enter a valid Indian mobile number");
                            valid = false;
                        } else {
                            valid = true;
                        }
                    }
                }
                break;

            case ADDRESS:
                if(str != null){
                    // Both address checks run, so short text that is also an email address shows
                    // the second message. Only a whole-string email match is rejected.
                    if(str.length() < 20){
                        e.setError(label+" must be more than 20 character");
                        valid = false;
                    }
                    if(isValidEmailAddress(str)){
                        e.setError(label+" is invalid");
                        valid = false;
                    }
                }
                break;

            case NAME:
                if (str != null && containsSpecialCharacter(str)) {
                    e.setError("Special characters not allowed in name");
                    valid = false;
                }
                break;

            case CITY:
                if (str != null && containsSpecialCharacter(str)) {
                    e.setError("Special characters not allowed in city");
                    valid = false;
                }
                break;
    	}
        // On failure the message set above stays on the field.
        if(valid)   e.setError(null);
    	return valid;
    }

    public static boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }

    public static boolean containsSpecialCharacter(String address) {
        // The configured value is a pattern of disallowed characters. The default, ignoring case,
        // flags anything other than letters, digits, dot and space, so "O'Neil" returns true
        // because of its apostrophe.
        String validNameChars = AppConfig.getInstance().get("valid_name_chars_exp", "[^a-z0-9. ]");
        Pattern special = Pattern.compile(validNameChars, Pattern.CASE_INSENSITIVE);
        Matcher hasSpecial = special.matcher(address);
        if(hasSpecial.find()){
            return true;
        }
        return false;
    }

}
