/*
 * Sugar ORM record wrapping a Product for a most-visited list. saveAll stores each product and a
 * matching MostVisited row, while getMostVisitedFromArray only builds wrappers in memory.
 */
package ir.welnetor.woocommerce.database_models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Column;

import java.util.ArrayList;
import java.util.List;

public class MostVisited extends SugarRecord {

    @SerializedName("product")
    @Column(name = "product")
    Product product;

    public MostVisited() {
    }

    public MostVisited(Product product) {
        this.product = product;
    }

    public static void saveAll(Product[] products) {

        // A null array saves nothing; earlier rows are not removed, so each call appends.
        if (products == null)
            return;
        for (int i = 0; i < products.length; i++) {
            // The product is saved before the wrapper row that refers to it.
            products[i].save();
            SugarRecord.save(new MostVisited(products[i]));
        }
    }

    /**
     * Builds MostVisited rows; it saves nothing to the database.
     */
    public static List<MostVisited> getMostVisitedFromArray(Product[] products) {

        List<MostVisited> mostVisiteds;
        if (products == null)
            mostVisiteds = new ArrayList<>();
        else {
            // The products in the array are not saved either, and a null array gives an empty list
            // rather than null.
            mostVisiteds = new ArrayList<>();
            for (int i = 0; i < products.length; i++) {
                mostVisiteds.add(new MostVisited(products[i]));
            }
        }
        return mostVisiteds;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
