/*
 * Builds one recommended product from JSON, deriving a small thumbnail, a slug and a description
 * prefixed with its position.
 */
package com.selbedex.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationBean{
	public String id, category, description, brand,
			productPage, miniThumbUrl, thumbUrl, slug;
	double Score;

	public RecommendationBean(JSONObject recommendationObject,String category) throws JSONException {
		this.category=category;
		id = recommendationObject.getString("productId");
		thumbUrl = recommendationObject.getString("productImage");
		productPage = recommendationObject.getString("landingPage");
		// split treats its argument as a regex, so a/product.jpg gives a/small.jpg.
		miniThumbUrl = thumbUrl.split("product.jpg")[0] + "small.jpg";
		// Takes the text after recommendations/, so x/recommendations/red-dress gives red-dress.
		slug = productPage.split("recommendations/")[1];

		description =  recommendationObject.getString("productName");
		description = recommendationObject.optInt("pos") + description;
		brand = recommendationObject.getString("productName");
		Score=recommendationObject.optDouble("Score");
	}
}
