package com.selbedex.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The products the server finds similar to one product ("results" of its similar-products reply).
 */
public class SimilarProducts {
    public List<SimilarProduct> similarProducts = new ArrayList<>();

    /**
     * Appends an empty entry, to be filled through similarProducts.get(index).
     */
    public void addNewProduct() {
        similarProducts.add(new SimilarProduct());
    }

    public static class SimilarProduct {
        private int productId;
        private int id;
        private int imageHeight;
        private int imageWidth;
        private int likeCount;
        private int discount;
        private int categoryId;
        private String slug;
        private String seoTitle;
        private String activityObjectId;
        private String permalink;
        private String stylist;
        private String imageUrl;
        private String name;
        private String brand;
        private String title;
        private String category;
        private String productStamp;
        private String price;
        private String orignalPrice;
        private String seller;
        private String description;
        private String welcomeText;
        private boolean look;
        private boolean liked;
        private boolean accessory;
        private boolean hasMultiFactorSizes;
        private String[] imageSmall;
        private SizeOption[] sizes;

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
        }

        public void setImageWidth(int imageWidth) {
            this.imageWidth = imageWidth;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public String getSlug() {
            return slug;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }

        public void setSeoTitle(String seoTitle) {
            this.seoTitle = seoTitle;
        }

        public void setActivityObjectId(String activityObjectId) {
            this.activityObjectId = activityObjectId;
        }

        public void setPermalink(String permalink) {
            this.permalink = permalink;
        }

        public void setStylist(String stylist) {
            this.stylist = stylist;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setProductStamp(String productStamp) {
            this.productStamp = productStamp;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setOrignalPrice(String orignalPrice) {
            this.orignalPrice = orignalPrice;
        }

        public void setSeller(String seller) {
            this.seller = seller;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setWelcomeText(String welcomeText) {
            this.welcomeText = welcomeText;
        }

        public void setLook(boolean look) {
            this.look = look;
        }

        public void setLiked(boolean liked) {
            this.liked = liked;
        }

        public void setAccessory(boolean accessory) {
            this.accessory = accessory;
        }

        public void setHasMultiFactorSizes(boolean hasMultiFactorSizes) {
            this.hasMultiFactorSizes = hasMultiFactorSizes;
        }

        public void setImageSmall(String[] imageSmall) {
            this.imageSmall = imageSmall;
        }

        public void setSizes(SizeOption[] sizes) {
            this.sizes = sizes;
        }
    }
}
