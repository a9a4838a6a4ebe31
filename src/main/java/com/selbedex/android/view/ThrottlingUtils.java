/*
 * Two static methods turn an error code into a short message and a longer message. Both split the
 * codes the same way: connectivity codes, 503, 553, and a generic fallback for everything else.
 * They differ on zero, which only the detailed form treats as a connectivity failure. Each method
 * checks for a registered patch on every call before it runs the mapping.
 */
package com.selbedex.android.view;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

/**
 * Maps numeric error codes to user-facing text. When a Evdezo patch is registered, it replaces
 * either method's result entirely.
 */
@EvdezoInclude
public class ThrottlingUtils {

    public static String getErrorMessage(int errorCode) {
        // The patch is looked up by class, method name and the int parameter type; the code is
        // boxed into an Integer before it is passed as the patch's argument.
        Patch patch = EvdezoCrashReporter.getPatch(ThrottlingUtils.class, "getErrorMessage", int.class);
        String result = null;
        if (patch != null) {
            // The patch's return value is cast to String, so a patch that returns another type
            // throws ClassCastException here, and a null return reaches the caller as null.
            result = (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(ThrottlingUtils.class)
                    .setArguments(new Object[]{new Integer(errorCode), })
                    .toPatchJoinPoint());
        } else {
            // Only negative codes count as no connection here; for example, getErrorMessage(0)
            // falls through to the switch default and returns the generic message.
            if(errorCode < 0){
                return "Check your internet connection ";
            }
            String error = "Looks like something went wrong";
            switch (errorCode) {
                case 503:
                    error = "Something went wrong.We are working on it.Please try after 10 mins";
                    break;
                case 553:
                    error = "Heavy traffic! we'll clear the queue for you";
                    break;
                default:
                    error = "Looks like something went wrong";
                    break;
            }
            return error;
        }
        // Reached only on the patched path, because the unpatched branch always returns from
        // inside the else.
        return result;
    }

    public static String getDetailedErrorMessage(int errorCode){
        Patch patch = EvdezoCrashReporter.getPatch(ThrottlingUtils.class, "getDetailedErrorMessage", int.class);
        String result = null;
        if (patch != null) {
            result = (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch())
                    .setTarget(ThrottlingUtils.class)
                    .setArguments(new Object[]{new Integer(errorCode), })
                    .toPatchJoinPoint());
        } else {
            // Here zero also counts as no connection, so getDetailedErrorMessage(0) returns the
            // connectivity text while getErrorMessage(0) returns the generic one.
            if (errorCode <= 0) {
                return "No internet connection! \nPlease check your wifi or mobile data network and try again";
            }

            String message = "Uh Oh!\nLooks like something went wrong. Please try again later.";
            // The cases match those of getErrorMessage; a new code added to one switch needs
            // adding to the other to keep short and detailed texts in step.
            switch (errorCode) {
                case 503:
                    message = "Sorry, something went wrong.\nWe are working on it. Please try after 10 mins.";
                    break;
                case 553:
                    message = "We're experiencing a heavy traffic today.\nPlease try after 10 mins, we'll" +
                            " clear the queue for you.";
                    break;
                default:
                    message = "Uh Oh!\nLooks like something went wrong. Please try again later.";
                    break;
            }
            return message;
        }
        return result;
    }
}
