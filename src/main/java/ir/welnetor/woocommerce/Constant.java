package ir.welnetor.woocommerce;

public class Constant {

    /**
     * The shop's API address; each request appends its action and parameters to it. It points at
     * this machine, where the stand-in shop server of stubs/server listens by default.
     */
    public static String BASE_URL = "http://127.0.0.1:8765/api?route=";

    public static final String appDownloadFolderName = "WooCommerce";

    public static final String DATABASE_UPDATE_SERVICE_START = "ir.welnetor.woocommerce.DATABASE_UPDATE_SERVICE_START";
    public static final String DATABASE_UPDATE_SERVICE_SUCCESS = "ir.welnetor.woocommerce.DATABASE_UPDATE_SERVICE_SUCCESS";
    public static final String DATABASE_UPDATE_SERVICE_ERROR = "ir.welnetor.woocommerce.DATABASE_UPDATE_SERVICE_ERROR";
}
