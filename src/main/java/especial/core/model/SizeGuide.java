package especial.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * A product's size chart: a picture, the column headers and the rows of the table.
 */
public class SizeGuide implements Serializable {

    private String picture;
    private List<String> headers;
    private List<List<String>> rows;

    public String getPicture() {
        return picture;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public List<List<String>> getRows() {
        return rows;
    }
}
