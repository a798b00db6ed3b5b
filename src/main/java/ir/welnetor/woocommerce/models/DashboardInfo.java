/*
 * Gson model for the dashboard payload, holding five arrays of database models: slider, most
 * visited, best selling, amazing and latest products.
 */
package ir.welnetor.woocommerce.models;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.database_models.Amazing;
import ir.welnetor.woocommerce.database_models.BestSelling;
import ir.welnetor.woocommerce.database_models.LastProduct;
import ir.welnetor.woocommerce.database_models.MostVisited;
import ir.welnetor.woocommerce.database_models.Slider;

public class DashboardInfo {

    /**
     * Each array stays null, not empty, when its key is absent from the JSON.
     */
    @SerializedName("slider")
    Slider[] sliderList;


    public Slider[] getSliderList() {
        return sliderList;
    }

    public void setSliderList(Slider[] sliderList) {
        this.sliderList = sliderList;
    }

    /**
     * The JSON key is spelled must_visited; it must match the server's key for MostVisited entries
     * to load.
     */
    @SerializedName("must_visited")
    MostVisited[] mustVisitedList;

    public MostVisited[] getMustVisitedList() {
        return mustVisitedList;
    }

    public void setMustVisitedList(MostVisited[] mustVisitedList) {
        this.mustVisitedList = mustVisitedList;
    }

    @SerializedName("best_selling")
    BestSelling[] bestSellingList;

    public BestSelling[] getBestSellingList() {
        return bestSellingList;
    }

    public void setBestSellingList(BestSelling[] bestSellingList) {
        this.bestSellingList = bestSellingList;
    }

    @SerializedName("amazing")
    Amazing[] amazingProductList;

    public Amazing[] getAmazingProductList() {
        return amazingProductList;
    }

    public void setAmazingProductList(Amazing[] amazingProductList) {
        this.amazingProductList = amazingProductList;
    }

    /**
     * Filled from the key "last" as LastProduct entries.
     */
    @SerializedName("last")
    LastProduct[] lastProduct;

    public LastProduct[] getLastProduct() {
        return lastProduct;
    }

    public void setLastProduct(LastProduct[] lastProduct) {
        this.lastProduct = lastProduct;
    }
}
