package com.selbedex.android.model;

import org.json.JSONArray;

/**
 * Feed item for a style-check post. disLikeCount is kept as a string rather than a number.
 * category and comments keep their raw JSONArray form.
 */
public class BollywoodStyleCheck extends FeedItem {

    private String postedTime;
    private JSONArray category;
    private String postedBy;
    private JSONArray comments;
    private String modelImage;
    private String disLikeCount;
    private String title;
    private int position;

    public String getPostedTime() {
        return postedTime;
    }

    public void setPostedTime(String postedTime) {
        this.postedTime = postedTime;
    }

    public JSONArray getCategory() {
        return category;
    }

    public void setCategory(JSONArray category) {
        this.category = category;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public String getDisLikeCount() {
        return disLikeCount;
    }

    public void setDisLikeCount(String disLikeCount) {
        this.disLikeCount = disLikeCount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public JSONArray getComments() {
        return comments;
    }

    public void setComments(JSONArray comments) {
        this.comments = comments;
    }

    /**
     * Title accessors are overridden to read and write this class's own title field.
     */
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public void setModelImage(String modelImage) {
        this.modelImage = modelImage;
    }

    public String getModelImage() {
        return modelImage;
    }
}
