/*
 * A stored row pointing at one product, kept by Sugar ORM in the product column and read by Gson
 * from "product".
 */
package ir.welnetor.woocommerce.database_models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Column;

public class LastProduct extends SugarRecord {

    @SerializedName("product")
    @Column(name = "product")
    Product product;

    public LastProduct() {
    }

    public Product getProduct() {
        return product;
    }
}
