/*
 * Builds a product recommendation from one JSON object, deriving a small thumbnail link, a slug
 * and a position-prefixed description.
 */
package view;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationBean {
    public String category;
    public String id;
    public String thumbUrl;
    public String productPage;
    public String miniThumbUrl;
    public String slug;
    public String description;
    public String brand;

    double score;

    public RecommendationBean(JSONObject json, String category) throws JSONException {
        this.category = category;
        this.id = json.getString("productId");
        this.thumbUrl = json.getString("productImage");
        this.productPage = json.getString("landingPage");
        // Text before the first "product.jpg" plus "small.jpg": "a/product.jpg" gives
        // "a/small.jpg".
        this.miniThumbUrl = this.thumbUrl.split("product.jpg")[0] + "small.jpg";
        String[] dataArr = this.productPage.split("recommendations/");
        // Throws ArrayIndexOutOfBoundsException if the page lacks "recommendations/".
        this.slug = dataArr[1];
        this.description = json.getString("productName");
        // Missing "pos" gives 0, so "Shoe" becomes "0Shoe".
        this.description = json.optInt("pos") + this.description;
        this.brand =json.getString("productName");
        // NaN when "Score" is absent.
        this.score = json.optDouble("Score");


    }
}
