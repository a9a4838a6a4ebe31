/*
 * Builds an outfit from one JSON object through the static createLook factory, then exposes its
 * fields through accessors. createLook reads every field with the lenient opt accessors, so
 * missing keys give default values instead of failing. It then turns each entry of the
 * recommendations array into a Product holding its image, slug and price. The getters return the
 * products and variants arrays themselves, not copies.
 */
package com.evlanix.android.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Look {
    private String title;
    private Product[] products;
    private String occasion;
    private int price;
    private int lookPrice;
    /**
     * Raw variants JSON kept unparsed, or null when the key is absent or is not an array.
     */
    private JSONArray variants;
    private String mainImageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Product[] getProducts() {
        return products;
    }

    public void setProducts(Product[] products) {
        this.products = products;
    }

    public String getOccasion() {
        return occasion;
    }

    public int getPrice() {
        return price;
    }


    public JSONArray getVariants() {
        return variants;
    }

    public int getLookPrice() {
        return lookPrice;
    }

    public void setOccasion(String occasion) {
        this.occasion = occasion;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public void setLookPrice(int lookPrice) {
        this.lookPrice = lookPrice;
    }

    public void setVariants(JSONArray variants) {
        this.variants = variants;
    }

    public static Look createLook(JSONObject json) {
        Look look = new Look();
        try {
            look.setTitle(json.optString("title"));
            look.setOccasion(json.optString("occasion"));
            JSONArray recommendations = json.optJSONArray("recommendations");
            // A missing recommendations value becomes an empty array, so products ends up a
            // zero-length array rather than null.
            if (recommendations == null) {
                recommendations = new JSONArray();
            }
            look.setVariants(json.optJSONArray("variants"));
            look.setMainImageUrl(json.optString("main_image_url").trim());
            look.setLookPrice(json.optInt("look_price"));

            // The array is sized to the recommendation count and filled in index order, so three
            // recommendations fill slots 0, 1 and 2.
            look.setProducts(new Product[recommendations.length()]);
            for (int i = 0; i < recommendations.length(); i++) {
                // getJSONObject throws when an element is not an object, and the catch then
                // returns the look with this slot and every later slot left null.
                JSONObject recommendation = recommendations.getJSONObject(i);
                Product product = new Product(null, recommendation.optString("image"));
                product.setSlug(recommendation.optString("slug"));
                product.setPrice(recommendation.optString("price"));

                look.getProducts()[i] = product;
            }
        } catch (JSONException e) {
            // Parse errors are only printed, so callers get a Look back, possibly partly filled.
            e.printStackTrace();
        }
        return look;
    }
}
