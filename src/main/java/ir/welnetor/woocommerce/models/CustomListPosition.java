package ir.welnetor.woocommerce.models;

import com.google.gson.annotations.SerializedName;

public class CustomListPosition {

    // A category id; it must stay numeric so getProducts picks the category overload.
    @SerializedName("id")
    long id;

    @SerializedName("title")
    String title;

    @SerializedName("position")
    int position;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }
}
