/*
 * Sugar ORM record pairing a Product with start and finish date strings, also readable from JSON.
 * saveAll stores every product and then one Amazing row per product, while getAmazingFromArray
 * stores the products but only builds the Amazing objects in memory, leaving them unsaved.
 */
package ir.welnetor.woocommerce.database_models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Column;

import java.util.ArrayList;
import java.util.List;

public class Amazing extends SugarRecord {

    /**
     * Both static methods save the Product before wrapping it here.
     */
    @SerializedName("product")
    @Column(name = "product")
    Product product;

    @SerializedName("start_date")
    String startDate;

    @SerializedName("finish_date")
    String finishDate;

    public Amazing() {

    }

    public Amazing(Product product) {

        this.product = product;
    }

    public static void saveAll(Product[] products, String startDate, String finishDate) {

        // A null array saves nothing; existing Amazing rows are not deleted, so repeated calls add
        // more rows.
        if (products == null)
            return;
        for (int i = 0; i < products.length; i++) {
            SugarRecord.save(products[i]);
            Amazing amazing = new Amazing(products[i]);
            amazing.setFinishDate(finishDate);
            amazing.setStartDate(startDate);
            amazing.save();
        }
    }

    public static List<Amazing> getAmazingFromArray(Product[] products, String startDate, String finishDate) {

        List<Amazing> amazings;
        // Both branches start from an empty list, so a null array yields an empty list rather than
        // null.
        if (products == null)
            amazings = new ArrayList<>();
        else {
            amazings = new ArrayList<>();
            for (int i = 0; i < products.length; i++) {
                // Products are written to the database even though the Amazing wrappers built
                // below are not.
                SugarRecord.save(products[i]);
                Amazing amazing = new Amazing(products[i]);
                amazing.setFinishDate(finishDate);
                amazing.setStartDate(startDate);
                amazings.add(amazing);
            }
        }
        return amazings;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }
}
