/*
 * Sugar ORM record marking a Product as a favourite, with a bulk replace and an existence check by
 * product id.
 */
package ir.welnetor.woocommerce.database_models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Column;

import java.util.List;

public class Fav extends SugarRecord {
    @SerializedName("product")
    @Column(name = "product")
    Product product;

    public static void saveAll(Fav[] favs) {

        // Deletes every stored Fav first, so a null array clears all favourites.
        SugarRecord.deleteAll(Fav.class);

        if (favs == null)
            return;
        for (int i = 0; i < favs.length; i++)
            SugarRecord.save(favs[i]);
    }

    public static boolean exist(long productId) {

        // Matches rows whose product column equals the id as text; returns true when at least one
        // row matches, so duplicates still give true.
        List<Fav> favs = SugarRecord.find(Fav.class, "product=?", String.valueOf(productId));
        return favs != null && favs.size() > 0;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
