/*
 * Immutable record of an id, stock quantity, stock-management flag and whole-number price, plus a
 * nested C holding error details; getPriceStr formats the price for display.
 */
package ir.welnetor.woocommerce.database_models;

import android.content.Context;

import ir.welnetor.woocommerce.R;

import java.util.HashMap;

public class AttributeDetail {

    public final long id;
    public final long stock_quantity;
    public final boolean managing_stock;
    public final long price;
    public final C c;

    public AttributeDetail(long id, long stock_quantity, boolean managing_stock, long price, C c) {
        this.id = id;
        this.stock_quantity = stock_quantity;
        this.managing_stock = managing_stock;
        this.price = price;
        this.c = c;
    }

    public long getId() {
        return id;
    }

    public long getStock_quantity() {
        return stock_quantity;
    }

    public boolean isManaging_stock() {
        return managing_stock;
    }

    public long getPrice() {
        return price;
    }

    public String getPriceStr(Context con) {
        // Joins the raw number and the localized unit text with no separator or grouping, so a
        // price of 1500 gives "1500" followed directly by the R.string.unit text.
        return price + con.getString(R.string.unit);
    }

    public C getC() {
        return c;
    }

    /**
     * Non-static inner class, so every instance is bound to an enclosing AttributeDetail; errors
     * maps each key to its array of messages.
     */
    public final class C {
        public final HashMap<String, String[]> errors;
        public final String[] error_data;

        public C(HashMap<String, String[]> errors, String[] error_data) {
            this.errors = errors;
            this.error_data = error_data;
        }
    }
}
