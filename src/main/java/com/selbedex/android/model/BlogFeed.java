package com.selbedex.android.model;

import org.json.JSONArray;

/**
 * Feed item for a blog post: the post's link, author, posting time, description and its tags
 * (category, kept as the raw JSONArray of tag strings).
 */
public class BlogFeed extends FeedItem {
    private String description;
    private String link;
    private transient JSONArray category;
    private String postedBy;
    private String postTime;

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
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

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }
}
