/*
 * Small string helpers: upper-casing the first character, a test for blank or "null" text, and
 * joining arrays or lists with a separator. Each method first asks the crash reporter for a
 * registered patch and, when one exists, returns the patch's result instead of running its own
 * body.
 */
package com.selbedex.android.util;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.Iterator;
import java.util.List;

@EvdezoInclude
public class StringUtils {

	public static String capitalize(final String inputString) {
		Patch patch = EvdezoCrashReporter.getPatch(StringUtils.class, "capitalize", String.class);
		if (patch != null)
			return (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
					.setTarget(StringUtils.class).setArguments(new Object[]{inputString}).toPatchJoinPoint());

		// Null or empty input gives ""; otherwise only the first character is upper-cased, e.g.
		// "abc" gives "Abc" and "aBC" gives "ABC".
		if (inputString == null || inputString.isEmpty()) {
			return "";
		}
		return inputString.substring(0, 1).toUpperCase() + inputString.substring(1);
	}

	public static boolean isEmpty(final String inputString) {

		Patch patch = EvdezoCrashReporter.getPatch(StringUtils.class, "isEmpty", String.class);
		if (patch != null)
			return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
					.setTarget(StringUtils.class).setArguments(new Object[]{inputString}).toPatchJoinPoint()));

		// True for null, for text that is blank after trimming, or for the literal "null" after
		// trimming; e.g. " null " gives true and " a " gives false.
		return !(!(inputString == null || inputString.trim().length() <= 0) && !"null".equals(inputString.trim()));
	}

	public static String toString(String[] array, String separator) {
		Patch patch = EvdezoCrashReporter.getPatch(StringUtils.class, "toString", String[].class, String.class);
		if (patch != null)
			return (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
					.setTarget(StringUtils.class).setArguments(new Object[]{array, separator}).toPatchJoinPoint());

		// The separator goes before every element but the first, so {"a","b"} with ", " gives "a,
		// b" and an empty array gives ""; a null array throws.
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < array.length; i++) {
			if(i > 0) {
				builder.append(separator);
			}
			builder.append(array[i]);
		}

		return builder.toString();
	}
	/**
	 * Inside toString and join, the parameter named separator hides this constant.
	 */
	public static final String separator = "##";
	
	public static String join(List l, String separator) {

		Patch patch = EvdezoCrashReporter.getPatch(StringUtils.class, "join", List.class, String.class);
		if (patch != null)
			return (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
					.setTarget(StringUtils.class).setArguments(new Object[]{l, separator}).toPatchJoinPoint());

		String sep = "";
		StringBuffer buf = new StringBuffer("");
		Iterator it = l.iterator();
		while (it.hasNext())
		{
			Object obj = it.next();

			if (obj == null) {
				continue; // nulls are skipped
			}
			// sep starts empty and becomes the separator only after the first item is appended. So
			// [a, null, b] with "," gives "a,b", and a null leaves no extra separator.
			buf.append(sep).append(obj);
			sep = separator;
		}

		return buf.toString();
	}

	/**
	 * Instance counterpart of capitalize: null or "" gives "", otherwise the first character is
	 * upper-cased.
	 */
	public String changeFirstString(String someString) {

		Patch patch = EvdezoCrashReporter.getPatch(StringUtils.class, "changeFirstString", String.class);
		if (patch != null)
			return (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
					.setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
					.setArguments(new Object[]{someString}).toPatchJoinPoint());

		if (someString == null)
			return "";
		else
			return someString.equals("") ? "" : someString.substring(0, 1).toUpperCase() + someString.substring(1);
	}

}
