/*
 * Checks a form by walking its view tree: validateForm visits a ViewGroup's children in order,
 * sends each EditText and Spinner to validateView and recurses into other groups. validateView
 * reads the field's tag as JSON holding a display name and a list of rule names. applyRule sends
 * each rule to the EditText or Spinner checker, which maps the name through ruleCodes to a switch
 * case. The first failing field gets an error message and focus, and the walk stops there. Every
 * method first asks EvdezoCrashReporter for a registered patch, which then supplies the result in
 * place of the body.
 */
package com.selbedex.android.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint.PatchJoinPointBuilder;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public  class FormValidator {

	/**
	 * Maps the rule names written in a field's tag to the cases of the two rule checkers; codes 6
	 * and 7 have cases only in applySpinnerRule, so on an EditText they pass.
	 */
	private static final HashMap<String, Integer> ruleCodes = new HashMap<String, Integer>();

	static {
		ruleCodes.put("required", 1);
		ruleCodes.put("email", 2);
		ruleCodes.put("pincode", 3);
		ruleCodes.put("mobile", 4);
		ruleCodes.put("credit_card", 5);
		ruleCodes.put("mm", 6);
		ruleCodes.put("yyyy", 7);
		ruleCodes.put("address", 8);
		ruleCodes.put("name", 9);
		ruleCodes.put("city", 10);
		ruleCodes.put("state", 11);
		ruleCodes.put("landmark", 12);
	}

	public static boolean validateForm(View v) {
		// Evdezo patch hook: when a patch is registered, it supplies the result instead of the
		// body.
		Patch patch = EvdezoCrashReporter.getPatch(FormValidator.class,"validateForm",android.view.View.class);
		if(patch != null)
		{
		    return Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder()
		    .setClassOfMethod(patch.getClassForPatch())
		    .setMethod(patch.getMethodForPatch())
		    .setTarget(com.selbedex.android.util.FormValidator.class)
		    .setArguments(new Object[]{v})
		    .toPatchJoinPoint()));
		}
		// The cast requires v to be a ViewGroup; any other view throws ClassCastException.
		ViewGroup vg = (ViewGroup) v;
		boolean result;
		final int viewsCount = vg.getChildCount();

		// This first pass only logs the tags of direct EditText children and has no effect on the
		// result.
		for (int i = 0; i < viewsCount; i++) {
			View view = vg.getChildAt(i);
			if(view instanceof EditText){
				Object obj = ((EditText) view).getTag();
				if(obj!=null)
					Log.d("CreditsDialog", "Form-tag:"+obj.toString());}
		}
		// With no children, or none that fail, the result stays true.
		result = true;
		for (int i = 0; i < viewsCount; i++) {
			View view = vg.getChildAt(i);
			if (view instanceof EditText) {
				Object obj = ((EditText) view).getTag();
				if(obj!=null)
					Log.d("CreditsDialog", "Form2-tag:"+obj.toString());
				result = validateView(view);
			} 
			else if(view instanceof Spinner){
				// Spinner is itself a ViewGroup, so this branch must come before the ViewGroup
				// one, or its tag rules would be skipped and its children walked instead.
				result = validateView(view);
			}
			else if (view instanceof ViewGroup) {
				// Nested groups go through the same walk, so a failure deep inside returns false
				// here and this group stops as well.
				result = validateForm(view);
			}
			// result holds only the latest child's outcome, so returning on the first false is
			// what keeps an earlier failure from being overwritten by a later pass.
			if (!result) {
				view.requestFocus();
				return result;
			}
		}

		return result;
	}

	public static boolean validateView(View view) {
		Patch patch = EvdezoCrashReporter.getPatch(FormValidator.class,"validateView",android.view.View.class);
		if(patch != null)
		{
		    return Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder()
		    .setClassOfMethod(patch.getClassForPatch())
		    .setMethod(patch.getMethodForPatch())
		    .setTarget(com.selbedex.android.util.FormValidator.class)
		    .setArguments(new Object[]{view})
		    .toPatchJoinPoint()));
		}
		Object validationRulesObject;

		if (view instanceof EditText) {
			EditText et = (EditText) view;
			validationRulesObject = et.getTag();
		} else {
			validationRulesObject = view.getTag();
		}
		try {
			if (validationRulesObject != null) {
				// The tag text must be JSON such as
				// {"name":"Email","validate":["required","email"]}; text that is not JSON, or
				// lacks "validate" or "name", throws JSONException, which is caught below so the
				// field passes.
				JSONObject rulesObject = JSONObjectInstrumentation.init(
						validationRulesObject.toString());
				Log.d("CreditsDialog", "rulesObject:"+rulesObject);
				JSONArray validateJsonArray = rulesObject
						.getJSONArray("validate");
				Log.d("CreditsDialog", "validate:"+validateJsonArray);
				if (validateJsonArray != null) {
					String viewName = rulesObject.getString("name");
					// Rules run in array order and the first that fails ends the check, so with
					// the example above an empty field reports only the required error.
					for (int i = 0; i < validateJsonArray.length(); i++) {
						Log.d("CreditsDialog", "validate-getString:"+ validateJsonArray.getString(i));

						if (!applyRule(view,
								validateJsonArray.getString(i).toString(), viewName)) {
							return false;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}

	private static boolean applyRule(View view, String rule, String viewName) {
		Patch patch = EvdezoCrashReporter.getPatch(FormValidator.class,"a",android.view.View.class,java.lang.String.class,java.lang.String.class);
		if(patch != null)
		{
		    return Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder()
		    .setClassOfMethod(patch.getClassForPatch())
		    .setMethod(patch.getMethodForPatch())
		    .setTarget(com.selbedex.android.util.FormValidator.class)
		    .setArguments(new Object[]{view,rule,viewName})
		    .toPatchJoinPoint()));
		}
		if (view instanceof EditText) {
			return applyEditTextRule((EditText) view, rule, viewName);
		} else if (view instanceof Spinner) {
			return applySpinnerRule((Spinner) view, rule, viewName);
		}
		// Views other than EditText and Spinner have no rules to apply and pass.
		return true;
	}

	private static boolean applyEditTextRule(EditText et, String rule,
			String viewName) {
		Patch patch = EvdezoCrashReporter.getPatch(FormValidator.class,"a",android.widget.EditText.class,java.lang.String.class,java.lang.String.class);
		if(patch != null)
		{
		    return Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder()
		    .setClassOfMethod(patch.getClassForPatch())
		    .setMethod(patch.getMethodForPatch())
		    .setTarget(com.selbedex.android.util.FormValidator.class)
		    .setArguments(new Object[]{et,rule,viewName})
		    .toPatchJoinPoint()));
		}
		boolean result = true;
		String value = et.getText().toString();

		// The rule name picks a case through ruleCodes; each failing case sets result to false and
		// puts a message on the field.
		switch (ruleCodes.get(rule)) {
		case 1:// required
			if (value == null || value.trim().length()==0) {
				result = false;
				et.setError(viewName + " is required");
			}
			break;
		case 2:// email validation
			// Values ending in ".con" or containing these domains are rejected even when the
			// address format is valid.
			result = !value.endsWith(".con") && !value.contains("@shopguest.example") && !value.contains("@facebook.com") ?
					true : false;
			if(!isValidEmailAddress(value))
				result = false;

			if (!result) {
				et.setError(viewName + " is invalid");
			}
			break;
		case 3:// pincode validation
			// Only the length is checked, so any six characters pass, while "56001" fails.
			if (value != null
					&& ((value.length() < 6) || value.length() > 6)) {
				result = false;
				et.setError(viewName + " must be 6 digit");
			}
			break;
		case 4:// mobile validation
			// An empty or blank mobile passes here; emptiness is left to the required rule.
			if (value != null && value.toString().trim().length()>0) {
				value = value.trim();
				int valueLength = value.length();
				result = valueLength == 10 || (valueLength == 12 && value.startsWith("91")) || (valueLength == 11 && value.startsWith("0"));
				if (!result) {
					et.setError(viewName + " is invalid");
				}
				
				// the number must start with one of the configured digits (7, 8 or 9 by default)
				if(result){
					// In all three accepted forms the last ten characters are the local number, so
					// its first character is checked: "919876543210" gives "9876543210" and then
					// "9", which the default list accepts.
					String validIndianMobileStart = value.substring(value.length() - 10).charAt(0) + "";
					List<String> validIndianMobileStartDigits = Arrays.asList(AppConfig.getInstance().get("indian_mobile_number_stating_digits", "7,8,9").split(","));
					boolean result1 = validIndianMobileStartDigits.contains(validIndianMobileStart);
					if(!result1){
						et.setError("Please enter a valid Indian mobile number");
					}
					result = result1;
	
					}
			}
			break;
		case 5:// credit_card validation
			if (value != null && !(CreditCardUtil.isValidNumber(value))) {
				result = false;
				et.setError(viewName + " is invalid");
			}
			break;
		case 8:// address validation
			// An address needs at least 20 characters, and a value that is a well-formed email
			// address is rejected even when long enough.
			if (value != null && value.length() < 20) {
				result = false;
				et.setError(viewName + " is  more than 20 character");
			}
			if (value != null && isValidEmailAddress(value)){
				result = false;
				et.setError(viewName + " is invalid");
			}
			break;
		case 9:
			// name validation
			if(value != null){
				// Cases 9 to 12 share this character check and differ only in their message.
				if(containsSpecialCharacter(value)){
					result = false;
					et.setError("Special characters not allowed in name");
				}
			}
			break;
		case 10:
			// city validation
			if(value != null){
				if(containsSpecialCharacter(value)){
					result = false;
					et.setError("Special characters not allowed in city");
				}
			}
			break;
		case 11:
			// state validation
			if(value != null){
				if(containsSpecialCharacter(value)){
					result = false;
					et.setError("Special characters not allowed in state");
				}
			}
			break;
		case 12:
			// landmark validation
			if(value != null){
				if(containsSpecialCharacter(value)){
					result = false;
					et.setError("Special characters not allowed in landmark");
				}
			}
			break;

		default:
			break;
		}
		// Clearing the error on success removes a message left by an earlier failed attempt; the
		// Spinner checker has no such step.
		if (result) {
			et.setError(null);
		}
		return result;
	}

	private static boolean applySpinnerRule(Spinner sp, String rule,
			String viewName) {
		Patch patch = EvdezoCrashReporter.getPatch(FormValidator.class,"a",android.widget.Spinner.class,java.lang.String.class,java.lang.String.class);
		if(patch != null)
		{
		    return Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder()
		    .setClassOfMethod(patch.getClassForPatch())
		    .setMethod(patch.getMethodForPatch())
		    .setTarget(com.selbedex.android.util.FormValidator.class)
		    .setArguments(new Object[]{sp,rule,viewName})
		    .toPatchJoinPoint()));
		}
		boolean result = true;
		// The check compares the selected item's toString text, so the adapter's items decide what
		// "mm" or "yyyy" matches.
		String value = sp.getSelectedItem().toString();

		switch (ruleCodes.get(rule)) {
		case 1:// required
			if (value == null || value.trim().length()==0) {
				result = false;
				// The selected view is cast to TextView to show the error, so the spinner's item
				// layout must be a TextView.
				TextView selectedView = (TextView) sp.getSelectedView();
				selectedView.setError(viewName + " is required");
				return result;
			}
			break;
		case 6:// mm
			// Both the month and year rules reject either "mm" or "yyyy", ignoring case, so "MM"
			// also fails the yyyy rule.
			if(value.equalsIgnoreCase("mm") || value.equalsIgnoreCase("yyyy")){
				result = false;
				TextView selectedView = (TextView) sp.getSelectedView();
				selectedView.setError(viewName + " is required");
				return result;
			}
			break;
		case 7:// yyyy
			if(value.equalsIgnoreCase("mm") || value.equalsIgnoreCase("yyyy")){
				result = false;
				TextView selectedView = (TextView) sp.getSelectedView();
				selectedView.setError(viewName + " is required");
				return result;
			}
			break;

		default:
			break;
		}
		return result;
	}

	public static boolean isValidEmailAddress(String email) {
        Patch patch = EvdezoCrashReporter.getPatch(FormValidator.class,"isValidEmailAddress",java.lang.String.class);
    	if(patch != null)
    	{
    	    return Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder()
    	    .setClassOfMethod(patch.getClassForPatch())
    	    .setMethod(patch.getMethodForPatch())
    	    .setTarget(com.selbedex.android.util.FormValidator.class)
    	    .setArguments(new Object[]{email})
    	    .toPatchJoinPoint()));
    	}
	   String lExpression = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
	   CharSequence lInputStr = email;
	   Pattern lPattern = Pattern.compile(lExpression);
	   Matcher lMatcher = lPattern.matcher(lInputStr);
	   if (lMatcher.matches())
	             return true;
	       else
	             return false;                       
	}

	public static boolean containsSpecialCharacter(String s) {
        Patch patch = EvdezoCrashReporter.getPatch(FormValidator.class,"containsSpecialCharacter",java.lang.String.class);
    	if(patch != null)
    	{
    	     return Conversions.booleanValue(patch.apply(new PatchJoinPointBuilder()
    	    .setClassOfMethod(patch.getClassForPatch())
    	    .setMethod(patch.getMethodForPatch())
    	    .setTarget(com.selbedex.android.util.FormValidator.class)
    	    .setArguments(new Object[]{s})
    	    .toPatchJoinPoint()));
    	}
		// The pattern comes from AppConfig under "valid_name_chars_exp"; the default matches any
		// character other than a letter, digit, dot or space, and CASE_INSENSITIVE lets a-z cover
		// capitals too.
		Pattern pattern = Pattern.compile(AppConfig.getInstance().get("valid_name_chars_exp","[^a-z0-9. ]"),
		        Pattern.CASE_INSENSITIVE);
		    Matcher matcher = pattern.matcher(s);
		    // find() succeeds on a match anywhere in the text, so "O'Brien" returns true for its
		    // apostrophe, while an empty string returns false.
		    boolean isStringContainsSpecialCharacter = matcher.find();
		return isStringContainsSpecialCharacter;
	}
}
