package com.selbedex.android.model;

import java.util.List;

/**
 * The home screen's collections as the server sends them. Each collection has a type (the row
 * layout, such as a single banner or a grid of banners), a title and its items; an item has the
 * same shape, so a row's entries are the collection's items.
 */
public class HomeCollection {
    private List<Item> collections;

    public List<Item> getCollections() {
        return collections;
    }

    public static class Item {
        private String type;
        private String title;
        private String description;
        private String image_url;
        private List<Item> items;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImage_url() {
            return image_url;
        }

        public List<Item> getItems() {
            return items;
        }
    }
}
