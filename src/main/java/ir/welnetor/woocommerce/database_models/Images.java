/*
 * One image address read by Gson from the "src" key; a SugarRecord so it can be stored, and
 * Serializable for intents.
 */
package ir.welnetor.woocommerce.database_models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

public class Images extends SugarRecord implements Serializable {

    @SerializedName("src")
    String src;

    public Images() {
    }

    public String getSrc() {
        return src;
    }
}
