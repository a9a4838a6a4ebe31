/*
 * Holds one look read from JSON: a title, an occasion, two integer prices, variant data kept as a
 * string, a main image URL and an array of products. createLook is the entry point that builds it.
 * It reads the top-level keys, stores the "variants" array as a string, and turns each entry of
 * the "recommendations" array into a Product with an image, slug and price. Every field is written
 * and read through its setter and getter, so a patch on any accessor also changes what createLook
 * stores or reads back.
 */
package com.selbedex.android.model;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method first asks EvdezoCrashReporter for a patch by its own name and parameter types.
 * When one is returned, the patch runs instead of the body and its result is returned, so the body
 * and its field writes are skipped.
 */
@EvdezoInclude
public class Look implements Serializable {

	private String title;
	private String occasion;
    /**
     * Only setPrice writes this; createLook fills lookPrice from "look_price" and leaves this at
     * 0.
     */
    private int price;
    /**
     * Holds the "variants" JSON array as a string, not parsed objects.
     */
    private String variants;
    private String mainImageUrl;
    private int lookPrice;
    /**
     * Sized by createLook to the number of "recommendations" entries; slots not reached before a
     * JSONException stay null.
     */
    private Product[] products;

	public String getTitle() {
        Patch patch = EvdezoCrashReporter.getPatch(Look.class, "getTitle", null);
        return patch != null?(String)patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()):this.title;
	}

	public void setTitle(String title) {
        Patch patch = EvdezoCrashReporter.getPatch(Look.class, "setTitle", new Class[]{String.class});
        if(patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{title}).toPatchJoinPoint());
        } else {
            this.title = title;
        }
	}

	public Product[] getProducts() {
        Patch patch = EvdezoCrashReporter.getPatch(Look.class, "getProducts", null);
        // The patch result is cast to Product[], so a patch must return an array of that type or
        // the cast throws ClassCastException.
        return (Product[])(patch != null?(Product[])patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()):this.products);
	}

	public void setProducts(Product[] products) {
        Patch patch = EvdezoCrashReporter.getPatch(Look.class, "setProducts", new Class[]{Product[].class});
        if(patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{products}).toPatchJoinPoint());
        } else {
            this.products = products;
        }
	}
    public String getOccasion() {
        Patch patch = EvdezoCrashReporter.getPatch(Look.class, "getOccasion", null);
        return patch != null?(String)patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()):this.occasion;
    }

    public int getPrice() {
        Patch patch = EvdezoCrashReporter.getPatch(Look.class, "getPrice", null);
        // The patch returns an Object, so Conversions.intValue turns it into the primitive int
        // this method returns.
        return patch != null?Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint())):this.price;
    }

    public String getVariants() {
        Patch patch = EvdezoCrashReporter.getPatch(Look.class, "getVariants", null);
        return patch != null?(String)patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()):this.variants;
    }

    public int getLookPrice() {
        Patch patch = EvdezoCrashReporter.getPatch(Look.class, "getLookPrice", null);
        return patch != null?Conversions.intValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint())):this.lookPrice;
    }

    public void setOccasion(String occasion) {
        Patch patch = EvdezoCrashReporter.getPatch(Look.class, "setOccasion", new Class[]{String.class});
        if(patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{occasion}).toPatchJoinPoint());
        } else {
            this.occasion = occasion;
        }
    }

    public void setPrice(int price) {
        // Integer.TYPE is the class of primitive int, so the lookup key matches the int parameter
        // and not Integer.
        Patch patch = EvdezoCrashReporter.getPatch(Look.class, "setPrice", new Class[]{Integer.TYPE});
        if(patch != null) {
            // The primitive is boxed because patch arguments travel as an Object array.
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{Integer.valueOf(price)}).toPatchJoinPoint());
        } else {
            this.price = price;
        }
    }

    public void setMainImageUrl(String mainImageUrl) {
        Patch patch = EvdezoCrashReporter.getPatch(Look.class, "setMainImageUrl", new Class[]{String.class});
        if(patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{mainImageUrl}).toPatchJoinPoint());
        } else {
            this.mainImageUrl = mainImageUrl;
        }
    }

    public String getMainImageUrl() {
        Patch patch = EvdezoCrashReporter.getPatch(Look.class, "getMainImageUrl", null);
        return patch != null?(String)patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint()):this.mainImageUrl;
    }

    public void setLookPrice(int lookPrice) {
        Patch patch = EvdezoCrashReporter.getPatch(Look.class, "setLookPrice", new Class[]{Integer.TYPE});
        if(patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{Integer.valueOf(lookPrice)}).toPatchJoinPoint());
        } else {
            this.lookPrice = lookPrice;
        }
    }

    public void setVariants(String variants) {
        Patch patch = EvdezoCrashReporter.getPatch(Look.class, "setVariants", new Class[]{String.class});
        if(patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{variants}).toPatchJoinPoint());
        } else {
            this.variants = variants;
        }
    }

    /**
     * Being static, a patched call gets Look.class as its target instead of an instance.
     */
    public static Look createLook(JSONObject jsonObject) {
        Patch patch = EvdezoCrashReporter.getPatch(Look.class, "createLook", new Class[]{JSONObject.class});
        if(patch != null) {
            return (Look)patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(Look.class).setArguments(new Object[]{jsonObject}).toPatchJoinPoint());
        } else {
            // Every value goes through a setter rather than into a field directly, so each
            // setter's own patch check runs during parsing.
            Look look = new Look();
            try {
                // optString gives "" for a missing key, so title and occasion are never null after
                // this.
                look.setTitle(jsonObject.optString("title"));
                look.setOccasion(jsonObject.optString("occasion"));
                JSONArray jsonArray = jsonObject.optJSONArray("recommendations");
                // With no "recommendations" key, an empty array stands in and the look gets a
                // zero-length products array.
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                JSONArray variants = jsonObject.optJSONArray("variants");
                // A missing "variants" key is stored as the string form of an empty array rather
                // than as null.
                if (variants == null) {
                    variants = new JSONArray();
                }
                look.setVariants(variants instanceof JSONArray?JSONArrayInstrumentation.toString(variants):variants.toString());
                // The trim removes whitespace around the URL; a missing key gives "" and trim
                // keeps it "".
                look.setMainImageUrl(jsonObject.optString("main_image_url").trim());
                // optInt yields 0 when "look_price" is missing or not numeric.
                look.setLookPrice(jsonObject.optInt("look_price"));
                look.setProducts(new Product[jsonArray.length()]);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws JSONException when an entry is not an object, which
                    // ends the loop and leaves later slots null.
                    JSONObject tempJSON = jsonArray.getJSONObject(i);
                    Product product = new Product(null, tempJSON.optString("image"));
                    product.setSlug(tempJSON.optString("slug"));
                    product.setPrice(tempJSON.optString("price"));
                    // The product is written into whatever array getProducts returns, so a patched
                    // getProducts changes where it lands.
                    look.getProducts()[i] = product;
                }
            } catch (JSONException e) {
                // The look is still returned with every field set before the failure; the
                // exception reaches only the stack trace.
                e.printStackTrace();
            }
            return look;
        }
    }
}
