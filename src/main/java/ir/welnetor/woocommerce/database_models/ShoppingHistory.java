/*
 * Holds one past order as read from JSON by Gson: its id, title, status code, date, total and the
 * ordered products as ProductHistory entries. It does not extend SugarRecord, and nothing here
 * writes it to the database. Both it and ProductHistory implement Serializable, so an order can be
 * serialized together with its product list.
 */
package ir.welnetor.woocommerce.database_models;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Column;

import java.io.Serializable;
import java.util.List;

public class ShoppingHistory implements Serializable {
    @SerializedName("id")
    String id;

    @SerializedName("title")
    String title;

    @SerializedName("status")
    String status;

    @SerializedName("date")
    String date;

    /**
     * Boxed, so a total that is missing from the JSON stays null instead of becoming zero.
     */
    @SerializedName("order_total")
    Long order_total;

    @SerializedName("products")
    ProductHistory[] products;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Long getOrder_total() {
        return order_total;
    }

    public void setOrder_total(Long order_total) {
        this.order_total = order_total;
    }

    public ShoppingHistory.ProductHistory[] getProducts() {
        return products;
    }

    public void setProducts(ShoppingHistory.ProductHistory[] products) {
        this.products = products;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Maps a status code to a Persian label by checking seven codes in turn. For example,
     * "wc-completed" gives the completed label and "wc-failed" gives the failed one. Any other
     * code gives an empty string, and a null status throws a NullPointerException because equals
     * is called on it.
     */
    public String getStatusStr() {
        return getStatus().equals("wc-pending") ? "در انتظار پرداخت" : getStatus().equals("wc-processing") ? "در حال انجام" : getStatus().equals("wc-on-hold") ? "در انتظار بررسی" : getStatus().equals("wc-completed") ? "تکمیل شده" : getStatus().equals("wc-cancelled") ? "لغو شده" : getStatus().equals("wc-refunded") ? "مسترد شده" : getStatus().equals("wc-failed") ? "ناموفق" :"";
    }


    /**
     * A non-static inner class, so each instance belongs to an enclosing ShoppingHistory. Like its
     * outer class, it does not extend SugarRecord.
     */
    public class ProductHistory implements Serializable {
        @SerializedName("id")
        @Column(name = "id")
        int id;

        @SerializedName("download")
        @Column(name = "download")
        boolean download;

        /**
         * download and downloads come from separate JSON keys, and nothing here keeps them
         * consistent.
         */
        @SerializedName("downloads")
        @Column(name = "downloads")
        List<DownloadLink> downloads;

        @SerializedName("title")
        @Column(name = "title")
        String title;

        @SerializedName("regular_price")
        @Column(name = "regular_price")
        Integer regular_price;

        @SerializedName("qty")
        @Column(name = "qty")
        int qty;

        public List<DownloadLink> getDownloads() {
            return downloads;
        }

        public void setDownloads(List<DownloadLink> downloads) {
            this.downloads = downloads;
        }

        public boolean getDownload() {
            return download;
        }

        public void setDownload(boolean download) {
            this.download = download;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Integer getRegular_price() {
            return regular_price;
        }

        public void setRegular_price(Integer regular_price) {
            this.regular_price = regular_price;
        }

        public int getQty() {
            return qty;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }
    }
}
