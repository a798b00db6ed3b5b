/*
 * Stores one nonce string per SugarRecord row, in the nonce column.
 */
package ir.welnetor.woocommerce.models;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

public class Nonce extends SugarRecord {

    @Column(name = "nonce")
    String nonce;

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
}
