/*
 * Validates form input by walking a view tree and checking each EditText, AnimatedEditText or
 * Spinner whose tag holds JSON with a display "name" and a "validate" array of rule strings.
 * validateForm recurses through nested groups and stops at the first failing field; validateView
 * runs that field's rules in order. The private validate overloads map each rule through the rules
 * table to a check that reports failure with setError. The static primary_mobile links two rules:
 * a MOBILE check on a field named "Mobile Number" records the number and a later ALT_MOBILE check
 * compares against it, so the primary field must be validated first.
 */
package com.evlanix.android.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlanix.android.view.AnimatedEditText;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormValidator {

	/**
	 * Maps rule strings from the tag JSON to the int cases used by both switch statements.
	 */
	private static final HashMap<String, Integer> rules = new HashMap<String, Integer>();

	private static final int REQUIRED = 1;
	private static final int EMAIL = 2;
	private static final int PINCODE = 3;
	private static final int MOBILE = 4;
	private static final int CREDIT_CARD = 5;
	private static final int MM = 6;
	private static final int YYYY = 7;
	private static final int ADDRESS = 8;
	private static final int NAME = 9;
	private static final int CITY = 10;
	private static final int ALT_MOBILE = 11;
	private static final int LANDMARK = 12;
	private static final int STATE = 13;
    /**
     * Last ten digits of the primary mobile number, kept in a static field and so shared by every
     * form.
     */
    private static String primary_mobile = "";

	static {
		rules.put("required", REQUIRED);
		rules.put("email", EMAIL);
		rules.put("pincode", PINCODE);
		rules.put("mobile", MOBILE);
		rules.put("alt_mobile", ALT_MOBILE);
		rules.put("credit_card", CREDIT_CARD);
		rules.put("address", ADDRESS);
		rules.put("mm", MM);
		rules.put("yyyy", YYYY);
		rules.put("name", NAME);
		rules.put("city", CITY);
		rules.put("landmark", LANDMARK);
		rules.put("state", STATE);
	}

	public static boolean validateForm(View view) {
		boolean success = true;
		// The argument must be a ViewGroup, or this cast throws.
		ViewGroup vg = (ViewGroup) view;

		int count = vg.getChildCount();

		for (int i = 0; i < count; i++) {
			View v = vg.getChildAt(i);
			if (v instanceof EditText) {
				Object obj = ((EditText) v).getTag();
				if(obj != null){
					Log.d("CreditsDialog","Form2-tag:" + obj.toString());
				}
				success = validateView(v);
			}else if(v instanceof AnimatedEditText){
				Object obj = ((AnimatedEditText) v).getTag();
				if(obj != null){
					Log.d("CreditsDialog","Form2-tag:" + obj.toString());
				}
				success = validateView(v);
			} else if (v instanceof Spinner) {
				success = validateView(v);
			} else if (v instanceof ViewGroup) {
				// Nested layouts are checked depth-first, so the first failure in child order ends
				// the whole walk.
				success = validateForm(v);
			}
			if (!success) {
				// For a nested group this focuses the group; the inner failing field already
				// requested focus in the recursive call.
				v.requestFocus();
				break;
			}
		}

		return success;
	}

	public static boolean validateView(View view) {
		Object tag = null;
		if(view instanceof EditText){
			tag = ((EditText)view).getTag();
		}else{
			tag = view.getTag();
		}
				
		// Untagged views have nothing to check and pass.
		if (tag == null)
			return true;
		try {
			JSONObject json = JSONObjectInstrumentation.init(tag.toString());			
			JSONArray validations = json.getJSONArray("validate");	
			if(validations != null){
				String name = json.getString("name");
				for(int i=0; i<validations.length(); i++){
					// The first failing rule returns at once, so a field shows one error and its
					// later rules are not run.
					if(!validate(view, validations.getString(i), name)){
						return false;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	private static boolean validate(View v, String rule, String name) {
		if (v instanceof EditText) {
			return validate(((EditText) v), rule, name);
		} else if (v instanceof Spinner) {
			return validate((Spinner) v, rule, name);
		} else if (v instanceof AnimatedEditText) {
			// AnimatedEditText is checked through the EditText it wraps, so errors appear on that
			// inner field.
			return validate(((AnimatedEditText) v).getEditText(), rule, name);
		}
		return true;
	}

	private static boolean validate(EditText ed, String rule, String name) {
		boolean success = true;
		String text = ed.getText().toString();
		switch (rules.get(rule)) {
		case REQUIRED:
			if (text == null || text.trim().length() == 0) {
				success = false;
				ed.setError(name + " is required");
			}
			break;
		case EMAIL:
			success = isValidEmailAddress(text);
			// Rejects these even when the regex matches: a ".con" ending, plus guest and facebook
			// addresses.
			if (text != null && text.endsWith(".con")) {
				success = false;
			}
			if (text != null && text.contains("@voonikguest.com")) {
				success = false;
			}
			if (text != null && text.contains("@facebook.com")) {
				success = false;
			}
			if (!success) {
				ed.setError(name + " is invalid");
			}
			break;
		case PINCODE:
			// Only the length is checked, so "56001" fails with five characters.
			if (text != null && (text.length() < 6 || text.length() > 6)) {
				success = false;
				ed.setError(name + " must be 6 digit");
			}
			break;
		case MOBILE:
			if (text != null) {
				// Empty text passes here; presence is left to the required rule.
				if(!StringUtils.isEmpty(text)){
					text = text.trim();
					int len = text.length();
					success = ((len == 10) || (len == 12 && text.startsWith("91")) || (len == 11 && text.startsWith("0")));
					if (!success) {		
						ed.setError(name + " is invalid");
					} else {
						// Accepted forms are 10 digits, 12 starting with 91, or 11 starting with
						// 0, and all reduce to the last ten, e.g. "919876543210" becomes
						// "9876543210".
						text = text.substring(text.length() - 10);
						if (name.equals("Mobile Number"))
							primary_mobile = text;
						
						Character leadingDigit = text.charAt(0);
						
						String[] validMobileNumberDigits = AppConfig.getInstance().get("indian_mobile_number_stating_digits", "7,8,9").split(",");
						// "01234567890" reduces to "1234567890", whose leading 1 is not in the
						// default "7,8,9", so it fails; "9876543210" passes.
						if(!Arrays.asList(validMobileNumberDigits).contains(leadingDigit.toString())){
							ed.setError("Please enter a valid Indian mobile number");
							success = false;
						}
					}
				}
			}
			break;
		case ALT_MOBILE:
			// Normalizes the text as MOBILE does, then compares it with the stored primary number.
			if (text != null) {
				text = text.trim();
				// Length is not checked here; "09876543210" becomes "9876543210" and fails if the
				// primary field held that number.
				if ((text.length() == 12 && text.startsWith("91")) || (text.length() == 11 && text.startsWith("0")))
					text = text.substring(text.length() - 10);
			}
			if (text != null && !StringUtils.isEmpty(text) && text.equals(primary_mobile)) {
				ed.setError("Mobile numbers must be different ");
				success = false;
			}
			break;
		case CREDIT_CARD:
			if (text != null) {
				success = CreditCardUtil.isValidNumber(text);
				if (!success) {
					ed.setError(name + " is invalid");
				}
			}
			break;

		case ADDRESS:
			if (text != null) {
				// Exactly 20 characters passes this test; text that is wholly a valid email also
				// fails, and its message replaces the length one.
				if (text.length() < 20) {
					success = false;
					ed.setError(name + " must be more than 20 character");
				}
				if(isValidEmailAddress(text)) {
					success = false;
					ed.setError(name + " is invalid");
				}
			}
			break;
		case NAME:
			if (text != null) {
				if (containsSpecialCharacter(text)) {
					success = false;
					ed.setError("Special characters not allowed in name");
				}
			}
			break;
			 case CITY:
			 	if (text != null) {
			 		if (containsSpecialCharacter(text)) {
			 			success = false;
			 			ed.setError("Special characters not allowed in city");
			 		}
			 	}
			break;
		default:
			break;
		}
		// A passing check clears any error left on the field from an earlier attempt.
		if (success) {
			ed.setError(null);
		}
		return success;
	}

	private static boolean validate(Spinner spinner, String rule, String name) {
		// Spinners check only REQUIRED and the mm/yyyy placeholders; other rules pass, and no
		// error is cleared on success.
		String text = spinner.getSelectedItem().toString();

		switch (rules.get(rule)) {
		case REQUIRED:
			if (text == null || text.trim().length() == 0) {
				((TextView) spinner.getSelectedView()).setError(name
						+ " is required");
				return false;
			}
			break;
		case MM:
		case YYYY:
			// Either placeholder fails either rule, compared without regard to case.
			if (text.equalsIgnoreCase("mm") || text.equalsIgnoreCase("yyyy")) {
				((TextView) spinner.getSelectedView()).setError(name
						+ " is required");
				return false;
			}
			break;
		}
		return true;
	}

	public static boolean isValidEmailAddress(String email) {
		String emailRegEx = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
		Pattern pattern;
		Matcher matcher;
		pattern = Pattern.compile(emailRegEx);
		matcher = pattern.matcher(email);
		return matcher.matches();
	}

	public static boolean containsSpecialCharacter(String name) {
		// AppConfig may replace the default, which flags any character other than letters, digits,
		// dot or space; with CASE_INSENSITIVE, "O'Neil" returns true because of the apostrophe.
		String regExpn = AppConfig.getInstance().get("valid_name_chars_exp", "[^a-z0-9. ]");
		CharSequence inputStr = name;
		Pattern pattern = Pattern.compile(regExpn,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		return matcher.find();
	}

}
