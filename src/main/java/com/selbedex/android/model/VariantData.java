/*
 * Parses one variant from a JSON object into fields: its key, id, selected flag, price, original
 * price and an optional map of named price components. Both constructors are shown. The JSON one
 * delegates to parseJsonData, and the empty one leaves every field at its default. parseJsonData
 * reports the parsed selected flag, and getters expose the stored values. Each method first looks
 * up a patch by name and parameter types and, when one exists, runs it instead of its body.
 */
package com.selbedex.android.model;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class VariantData implements Serializable {

    private String variantKey;
    private String variantId;
    private int price;
    private int originalPrice;
    /**
     * Stays null when "price_breakup" is absent, is not an object, or has no keys.
     */
    private HashMap<String,Integer> priceBreakUp;
    private boolean selected;

    public VariantData(JSONObject jsonObject, String variantKey) {
        // The boolean returned by parseJsonData is discarded here, so a JSONException during
        // parsing goes unseen by the caller.
        parseJsonData(jsonObject,variantKey);
    }

    /**
     * Leaves strings and the map null, prices 0 and selected false.
     */
    public VariantData() {

    }

    /**
     * Returns the parsed selected flag, or false after a JSONException; fields written before the
     * failure keep their new values.
     */
    public boolean parseJsonData(JSONObject jsonObject, String variantKey){

        Patch patch = EvdezoCrashReporter.getPatch(VariantData.class, "parseJsonData", new Class[]{JSONObject.class, String.class});

        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch())
                    .setTarget(this)
                    .setArguments(new Object[]{jsonObject, variantKey}).toPatchJoinPoint()));
        } else {

            try{
                this.variantKey = variantKey;
                // A missing key gives null, whose string "null" parses to false; only the text
                // "true", in any case, gives true.
                this.selected = Boolean.parseBoolean((jsonObject.opt("selected"))+"");
                this.variantId = jsonObject.optString("variant_id");
                // optString gives "" for a missing price, and Integer.parseInt("") throws
                // NumberFormatException, which the JSONException handler below does not catch.
                this.price = Integer.parseInt(jsonObject.optString("price"));
                // A number such as 1299 becomes "1299" and parses to 1299; a missing key becomes
                // "null" and throws NumberFormatException.
                this.originalPrice = Integer.parseInt((jsonObject.opt("original_price"))+"");
                JSONObject priceBreakUpObject = jsonObject.optJSONObject("price_breakup");

                if (priceBreakUpObject != null ) {
                    // names() returns null for an object with no keys, hence the null check that
                    // follows.
                    JSONArray keys = priceBreakUpObject.names();

                    if (keys != null && keys.length() > 0) {
                        // LinkedHashMap keeps entries in the order names() returned them.
                        this.priceBreakUp = new LinkedHashMap<>();

                        for (int i = 0; i < keys.length(); i++) {
                            // Each value is turned to text and parsed, so {"tax": 50} stores "tax"
                            // → 50, while a fractional or non-numeric value throws
                            // NumberFormatException.
                            priceBreakUp.put(keys.get(i) + "",Integer.valueOf(priceBreakUpObject.opt(keys.get(i) + "") + ""));
                        }
                    }
                }
                return selected;
            }catch (JSONException error) {
                // Only JSONException, for example from keys.get, is handled; the method then falls
                // through to return false.
                error.printStackTrace();
            }
            return false;
        }
    }

    public boolean isSelected() {
        Patch patch = EvdezoCrashReporter.getPatch(VariantData.class, "isSelected", null);
        return patch != null ? Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint())) : selected;
    }

    public String getVariantKey() {
        Patch patch = EvdezoCrashReporter.getPatch(VariantData.class, "getVariantKey", null);
        return patch != null ? (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()) : variantKey;
    }

    public String getVariantId() {
        Patch patch = EvdezoCrashReporter.getPatch(VariantData.class, "getVariantId", null);
        return patch != null ? (String) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()) : variantId;
    }

    public int getPrice() {
        Patch patch = EvdezoCrashReporter.getPatch(VariantData.class, "getPrice", null);
        return patch != null ? Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint())) : price;
    }

    public int getOriginalPrice() {
        Patch patch = EvdezoCrashReporter.getPatch(VariantData.class, "getOriginalPrice", null);
        return patch != null ? Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint())) : originalPrice;
    }

    public HashMap<String, Integer> getPriceBreakUp() {
        Patch patch = EvdezoCrashReporter.getPatch(VariantData.class, "getPriceBreakUp", null);
        return patch != null ? (HashMap<String,Integer>) patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()) : priceBreakUp;
    }
}
