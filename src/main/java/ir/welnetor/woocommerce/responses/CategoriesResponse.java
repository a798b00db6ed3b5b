/*
 * Adds the category list, read from the categories key, to the status and message envelope.
 */
package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.database_models.Category;

public class CategoriesResponse extends Response {

    @SerializedName("categories")
    Category[] categories;

    public Category[] getCategories() {
        return categories;
    }
}
