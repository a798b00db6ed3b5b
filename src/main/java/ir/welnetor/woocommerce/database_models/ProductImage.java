/*
 * Link rows that Sugar ORM keeps with the product's id in the product column, which lets
 * deleteAllOfProduct remove all of a product's image links with one query.
 */
package ir.welnetor.woocommerce.database_models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Column;

// Link row between a Product and one of its Images.
public class ProductImage extends SugarRecord {

    @SerializedName("product")
    @Column(name = "product")
    Product product;

    @SerializedName("image")
    @Column(name = "image")
    Images image;

    public ProductImage() {
    }

    public static void deleteAllOfProduct(Product product) {
        // Matches the product column against the id as text; the product needs a saved id for any
        // row to match.
        SugarRecord.deleteAll(ProductImage.class, "product=?", String.valueOf(product.getId()));
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public Images getImage() {
        return image;
    }

    public void setImage(Images image) {
        this.image = image;
    }
}
