/*
 * Adds a product list to the envelope, together with the category title and the start and finish
 * date strings that can come with it. The dates stay as raw text, since nothing here parses them.
 */
package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.database_models.Product;

public class ProductsResponse extends Response {

    @SerializedName("products")
    Product[] products;

    @SerializedName("cat_title")
    String cat_title;

    @SerializedName("start_date")
    String startDate;

    @SerializedName("finish_date")
    String finishDate;

    public Product[] getProducts() {
        return products;
    }

    public String getCat_title() {
        return cat_title;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getFinishDate() {
        return finishDate;
    }
}
