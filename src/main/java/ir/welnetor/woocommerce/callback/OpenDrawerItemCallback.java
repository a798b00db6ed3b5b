/*
 * Callback contract with four no-argument methods, one for each drawer item that can be opened.
 */
package ir.welnetor.woocommerce.callback;

public interface OpenDrawerItemCallback {

    void onOpenLastProductDrawerItem();

    void onOpenBestSellingDrawerItem();

    void onOpenMustVisitedDrawerItem();

    void onOpenCustomProductDrawerItem();
}
