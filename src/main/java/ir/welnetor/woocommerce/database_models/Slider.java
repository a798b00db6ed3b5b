/*
 * Describes one slider banner: an image plus a type and a link value whose meaning depends on the
 * type. open routes a tap. For "category" and "product" it parses id_link as a numeric id and
 * opens the matching screen, and for any other type it treats id_link as a URL for an ACTION_VIEW
 * intent.
 */
package ir.welnetor.woocommerce.database_models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Column;

import ir.welnetor.woocommerce.ActivityShow;
import ir.welnetor.woocommerce.ActivitySubCategories;

public class Slider extends SugarRecord {

    @SerializedName("image")
    @Column(name = "image")
    String image;

    @SerializedName("id-link")
    @Column(name = "id_link")
    String id_link;


    @SerializedName("type")
    @Column(name = "type")
    String type;

    public Slider() {
        // پیشفرض تهی
    }

    /**
     * Saves each element without clearing old rows first, unlike Seen.saveAll.
     */
    public static void saveAll(Slider[] sliders) {
        if (sliders != null) {
            for (int i = 0; i < sliders.length; i++) {
                SugarRecord.save(sliders[i]);
            }
        }
    }

    /**
     * A non-numeric id_link with type category or product throws NumberFormatException, and a null
     * type throws NullPointerException.
     */
    public void open(Context context) {
        if (getType().equals("category")) {
            ActivitySubCategories.start(context, Long.parseLong(getId_link()) , "");
        } else if (getType().equals("product")) {
            ActivityShow.startNewInstance(context, Long.parseLong(getId_link()));
        } else {
            goToWebSite(context);
        }
    }

    public boolean goToWebSite(Context context) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(this.getId_link()));
        context.startActivity(i);
        return true;
    }

    /**
     * Null when the type is not "product" or when no Product row has that id; getCategory follows
     * the same rule for categories.
     */
    public Product getProduct() {
        return type.equals("product") ? SugarRecord.findById(Product.class, Long.parseLong(getId_link())) : null;
    }

    public Category getCategory() {
        return type.equals("category") ? SugarRecord.findById(Category.class, Long.parseLong(getId_link())) : null;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getId_link() {
        return id_link;
    }

    public void setId_link(String id_link) {
        this.id_link = id_link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


}
