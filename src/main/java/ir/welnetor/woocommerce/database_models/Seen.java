/*
 * Records which products have been seen, one row per product reference. saveAll replaces the whole
 * table with the given array, so a null or empty array leaves it empty. exist checks whether a
 * product id appears in the table.
 */
package ir.welnetor.woocommerce.database_models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Column;

import java.util.List;

public class Seen extends SugarRecord {
    @SerializedName("product")
    @Column(name = "product")
    Product product;


    public Seen() {
    }

    public static void saveAll(Seen[] seens) {
        SugarRecord.deleteAll(Seen.class);
        if (seens != null) {
            for (int i = 0; i < seens.length; i++) {
                SugarRecord.save(seens[i]);
            }
        }
    }

    /**
     * True when at least one row's product column equals the given id.
     */
    public static boolean exist(long productId) {
        List<Seen> seens = SugarRecord.find(Seen.class, "product=?", String.valueOf(productId));
        if (seens != null && seens.size() > 0)
            return true;
        else return false;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
