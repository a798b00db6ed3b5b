/*
 * Sugar ORM record wrapping a Product for a best-selling list. saveAll stores each product and a
 * matching BestSelling row, while getBestSellingFromArray only builds wrappers in memory.
 */
package ir.welnetor.woocommerce.database_models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Column;

import java.util.ArrayList;
import java.util.List;

public class BestSelling extends SugarRecord {

    @SerializedName("product")
    @Column(name = "product")
    Product product;

    public BestSelling() {
    }

    public BestSelling(Product product) {
        this.product = product;
    }

    public static void saveAll(Product[] products) {

        // A null array saves nothing; earlier rows are not removed, so each call appends.
        if (products == null)
            return;
        for (int i = 0; i < products.length; i++) {
            // The product is saved before the wrapper row that refers to it.
            products[i].save();
            SugarRecord.save(new BestSelling(products[i]));
        }
    }

    public static List<BestSelling> getBestSellingFromArray(Product[] products) {

        List<BestSelling> bestSellings;
        if (products == null)
            bestSellings = new ArrayList<>();
        else {
            // Neither the products nor the wrappers are saved here, unlike
            // Amazing.getAmazingFromArray, which saves the products.
            bestSellings = new ArrayList<>();
            for (int i = 0; i < products.length; i++) {
                bestSellings.add(new BestSelling(products[i]));
            }
        }
        return bestSellings;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
