package com.selbedex.android.editorial;

/**
 * One row of an editorial page: up to four images, each with the link it opens. number is how
 * many images the row shows (1 to 4), which picks the row's layout.
 */
public class EditorialItem {
    private int number;
    private String image1;
    private String image2;
    private String image3;
    private String image4;
    private String link1;
    private String link2;
    private String link3;
    private String link4;

    public EditorialItem(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getImage3() {
        return image3;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }

    public String getImage4() {
        return image4;
    }

    public void setImage4(String image4) {
        this.image4 = image4;
    }

    public String getLink1() {
        return link1;
    }

    public void setLink1(String link1) {
        this.link1 = link1;
    }

    public String getLink2() {
        return link2;
    }

    public void setLink2(String link2) {
        this.link2 = link2;
    }

    public String getLink3() {
        return link3;
    }

    public void setLink3(String link3) {
        this.link3 = link3;
    }

    public String getLink4() {
        return link4;
    }

    public void setLink4(String link4) {
        this.link4 = link4;
    }
}
