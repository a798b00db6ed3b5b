/*
 * Sugar ORM stores each side as a column holding the referenced row's id; both are set through the
 * setters before the row is saved.
 */
package ir.welnetor.woocommerce.database_models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Column;

// Link row between a Product and one of its Categories.
public class ProductCategory extends SugarRecord {

    @SerializedName("product")
    @Column(name = "product")
    Product product;

    @SerializedName("category")
    @Column(name = "category")
    Category category;

    public ProductCategory() {
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setCategory(Category category) {
        this.category = category;
    }
}
