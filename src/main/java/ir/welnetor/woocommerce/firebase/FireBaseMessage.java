/*
 * Holds one push message's fields, filled by Gson from the push data and kept as a table row
 * through SugarRecord, and turns them into the Intent that a tap on its notification launches. The
 * type field picks the target. For category and product, the screen opens directly when
 * MainActivity.isOpen is set; otherwise the intent goes through ActivitySplash with a redirect
 * extra. For link, id_link is opened as a URI.
 */
package ir.welnetor.woocommerce.firebase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Column;

import ir.welnetor.woocommerce.ActivityShow;
import ir.welnetor.woocommerce.ActivitySplash;
import ir.welnetor.woocommerce.ActivitySubCategories;
import ir.welnetor.woocommerce.MainActivity;

public class FireBaseMessage extends SugarRecord {

    /**
     * An instance field, so Gson includes it in the JSON that toString returns.
     */
    final String TAG = getClass().getPackage().getName() + "---" + this.getClass().getSimpleName();

    @SerializedName("title")
    @Column(name = "title")
    String title;

    @SerializedName("message")
    @Column(name = "message")
    String message;

    @SerializedName("image_url")
    @Column(name = "image_url")
    String imageUrl;

    /**
     * The JSON key has a hyphen and the column an underscore. The value is a numeric id for
     * category and product, or a URL for link.
     */
    @SerializedName("id-link")
    @Column(name = "id_link")
    String id_link;

    @SerializedName("type")
    @Column(name = "type")
    String type;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Returns null for any other type. A null type throws NullPointerException at the first
     * equals, and a non-numeric id_link throws NumberFormatException for category and product.
     * Example: type "product", id_link "42" and MainActivity.isOpen false give an ActivitySplash
     * intent with product_id 42L and redirect_to_show_activity true.
     */
    public Intent getIntent(Context context) {
        Intent intent = null;
        if (getType().equals("category")) {
            if (MainActivity.isOpen) {
                intent = new Intent(context, ActivitySubCategories.class);
                // NEW_TASK lets the intent start outside an Activity context; REORDER_TO_FRONT
                // brings a running instance of the activity forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("parent_category_id", Long.parseLong(getId_link()));
            } else {
                intent = new Intent(context, ActivitySplash.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("parent_category_id", Long.parseLong(getId_link()));
                intent.putExtra("redirect_to_subcategory_activity", true);
            }
        } else if (getType().equals("product")) {
            if (MainActivity.isOpen) {
                intent = new Intent(context, ActivityShow.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("product_id", Long.parseLong(getId_link()));
            } else {
                intent = new Intent(context, ActivitySplash.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("product_id", Long.parseLong(getId_link()));
                intent.putExtra("redirect_to_show_activity", true);
            }
        } else if (getType().equals("link")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setData(Uri.parse(getId_link()));
        }
        return intent;
    }

    public String getTAG() {
        return TAG;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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
