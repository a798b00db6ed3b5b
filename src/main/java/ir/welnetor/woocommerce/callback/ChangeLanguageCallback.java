/*
 * Callback contract with one no-argument method signalling a language change.
 */
package ir.welnetor.woocommerce.callback;

public interface ChangeLanguageCallback {

    void onChangeLanguage();
}
