/*
 * Adds the cart's item count from the number key; if the key is missing, the count stays 0.
 */
package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

public class GetCartCountResponse extends Response {

    @SerializedName("number")
    int number;

    public int getNumber() {
        return number;
    }
}
