/*
 * Moshi adapter that reads a JSON object mapping a filter name to a list of FilterEachItem into
 * one FilterNew.
 */
package especial.core.model;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.util.List;
import java.util.Map;

public class FilterNewAdapter {

    @FromJson
    ProductList.FilterNew fromJson(Map<String, List<ProductList.FilterEachItem>> data) {
        ProductList.FilterNew filterNew = new ProductList.FilterNew();

        // Each key overwrites the previous one, so only the last entry in iteration order is kept.
        for (String key : data.keySet()) {
            filterNew.setFilterName(key);
            filterNew.setFilterValues(data.get(key));
        }
        return filterNew;
    }

    @ToJson
    String toJson(ProductList.FilterNew data) {
        return null;
    }
}
