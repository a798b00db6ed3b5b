package ir.welnetor.woocommerce.responses;

import ir.welnetor.woocommerce.models.Nonce;

/**
 * Carries a Nonce object with a plain getter and setter.
 */
public class NonceResponse extends Response {

    Nonce nonce;

    public Nonce getNonce() {
        return nonce;
    }

    public void setNonce(Nonce nonce) {
        this.nonce = nonce;
    }
}
