package com.selbedex.android.sale;

/**
 * One row of the sale page: number (1 to 3) is how many images the row shows, each with the URL
 * it opens.
 */
public class SaleItem {
    private int number;
    private String app_image1;
    private String app_image2;
    private String app_image3;
    private String app_url1;
    private String app_url2;
    private String app_url3;

    public int getNumber() {
        return number;
    }

    public String getAppImage1() {
        return app_image1;
    }

    public String getAppImage2() {
        return app_image2;
    }

    public String getAppImage3() {
        return app_image3;
    }

    public String getAppUrl1() {
        return app_url1;
    }

    public String getAppUrl2() {
        return app_url2;
    }

    public String getAppUrl3() {
        return app_url3;
    }
}
