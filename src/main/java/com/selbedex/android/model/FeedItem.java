package com.selbedex.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * Base of every entry a feed can hold (products, promotions, blog posts, style checks, lovelists,
 * banners). Holds the fields the feed screens read from any entry; subclasses add their own.
 */
public class FeedItem implements Serializable {
    protected int id;
    protected String title;
    protected String image;
    protected String slug;
    protected String likeCount;
    protected boolean liked;
    protected boolean disLiked;
    protected int activityObjectId;
    protected String postCommentCount;
    protected int categoryId;
    protected int sellerId;
    protected String sellerRating;
    protected String offerMessage;
    protected String pc_name;
    protected String pc_slug;
    protected String productInfo;
    protected List<MergedProductDetails> mergedProductDetails;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isDisLiked() {
        return disLiked;
    }

    public void setDisLiked(boolean disLiked) {
        this.disLiked = disLiked;
    }

    public int getActivityObjectId() {
        return activityObjectId;
    }

    public void setActivityObjectId(int activityObjectId) {
        this.activityObjectId = activityObjectId;
    }

    public String getPostCommentCount() {
        return postCommentCount;
    }

    public void setPostCommentCount(String postCommentCount) {
        this.postCommentCount = postCommentCount;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public String getSellerRating() {
        return sellerRating;
    }

    public void setSellerRating(String sellerRating) {
        this.sellerRating = sellerRating;
    }

    public String getOfferMessage() {
        return offerMessage;
    }

    public void setOfferMessage(String offerMessage) {
        this.offerMessage = offerMessage;
    }

    public String getPc_name() {
        return pc_name;
    }

    public void setPc_name(String pc_name) {
        this.pc_name = pc_name;
    }

    public String getPc_slug() {
        return pc_slug;
    }

    public void setPc_slug(String pc_slug) {
        this.pc_slug = pc_slug;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    public List<MergedProductDetails> getMergedProductDetails() {
        return mergedProductDetails;
    }

    public void setMergedProductDetails(List<MergedProductDetails> mergedProductDetails) {
        this.mergedProductDetails = mergedProductDetails;
    }
}
