package ir.welnetor.woocommerce.database_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DownloadLink implements Serializable {

    @SerializedName("name")
    String name;

    @SerializedName("url")
    String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
