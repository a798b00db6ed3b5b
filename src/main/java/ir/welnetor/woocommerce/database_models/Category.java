package ir.welnetor.woocommerce.database_models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

// The id is SugarRecord's own, filled by Gson from "id".
public class Category extends SugarRecord {

    @SerializedName("title")
    String title;

    @SerializedName("icon_url")
    String iconUrl;

    public Category() {
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
