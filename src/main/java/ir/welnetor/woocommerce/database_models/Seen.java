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

    /**
     * Every row is deleted first, even when the array is null, so null clears the whole list.
     */
    public static void saveAll(Seen[] particularProducts) {
        SugarRecord.deleteAll(Seen.class);
        if (particularProducts != null) {
            for (int i = 0; i < particularProducts.length; i++) {
                SugarRecord.save(particularProducts[i]);
            }
        }
    }

    /**
     * True when any row's product column equals the given id.
     */
    public static boolean exist(long ID_seenProduct) {
        List<Seen> products = SugarRecord.find(Seen.class, "product=?", String.valueOf(ID_seenProduct));
        if (products != null && products.size() > 0)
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
