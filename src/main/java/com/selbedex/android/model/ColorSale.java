package com.selbedex.android.model;

import java.util.List;

/**
 * The sale page's content as the server sends it: a strip of banners, a spotlight list and a
 * trending list, each a titled list of images with the URL each opens.
 */
public class ColorSale {
    private ItemContainer banners;
    private ItemContainer spot_light;
    private ItemContainer trending;

    public ItemContainer getBanners() {
        return banners;
    }

    public ItemContainer getSpot_light() {
        return spot_light;
    }

    public ItemContainer getTrending() {
        return trending;
    }

    public static class ItemContainer {
        private String tittle;
        private List<Item> list;

        public String getTittle() {
            return tittle;
        }

        public List<Item> getList() {
            return list;
        }
    }

    /**
     * image_ratio is the image's height over its width, 0 when unknown.
     */
    public static class Item {
        private String image_url;
        private float image_ratio;
        private String url;

        public String getImage_url() {
            return image_url;
        }

        public float getImage_ratio() {
            return image_ratio;
        }

        public String getUrl() {
            return url;
        }
    }
}
