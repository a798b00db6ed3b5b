/*
 * Callback contract with two no-argument actions, one for Telegram and one for Instagram.
 */
package ir.welnetor.woocommerce.callback;

public interface OnSocialActins {

    void onTelegramAction();
    void onInstagramAction();
}
